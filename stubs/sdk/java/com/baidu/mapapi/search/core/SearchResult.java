package com.baidu.mapapi.search.core;

/** 百度检索 SDK 的替身（stand-in）：检索结果的基类，error 说明是否找到 */
public class SearchResult
{
	public enum ERRORNO
	{
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
