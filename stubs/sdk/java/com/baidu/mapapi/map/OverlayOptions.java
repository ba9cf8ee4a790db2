package com.baidu.mapapi.map;

/** 百度地图 SDK 的替身（stand-in）：覆盖物选项的基类，addOverlay 据此生成覆盖物 */
public abstract class OverlayOptions
{
	abstract Overlay newOverlay();
}
