/*
 * Stand-in for the map SDK's MapView (the SDK renders online maps and isn't rebuilt here): a plain
 * FrameLayout that draws no map; it holds the BaiduMap and shows that map's info window.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout that draws no map; lifecycle calls only record a state string.
 */
public class MapView extends FrameLayout
{
	private BaiduMap	map		= new BaiduMap(this);
	// created, resumed, paused or destroyed
	private String		state	= "created";

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaiduMap getMap()
	{
		return map;
	}

	public String getState()
	{
		return state;
	}

	public void onResume()
	{
		state = "resumed";
	}

	public void onPause()
	{
		state = "paused";
	}

	public void onDestroy()
	{
		state = "destroyed";
	}
}
