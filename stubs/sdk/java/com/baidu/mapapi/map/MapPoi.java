package com.baidu.mapapi.map;

/** 百度地图 SDK 的替身（stand-in）：地图上的兴趣点（替身的地图没有，只作回调参数的类型） */
public class MapPoi
{
}
