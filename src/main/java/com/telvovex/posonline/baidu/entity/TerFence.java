/*
 * A fence as Gson reads it from the fence query, matched by field name; BaiduMapMethod.searchFence
 * copies its centre and radius for drawing.
 */
package com.telvovex.posonline.baidu.entity;

/**
 * 围栏：中心点和半径（米）
 */
public class TerFence
{
	private int		FenceId, Radius;
	private double	Lat, Lon;

	public int getFenceId()
	{
		return FenceId;
	}

	public double getLat()
	{
		return Lat;
	}

	public double getLon()
	{
		return Lon;
	}

	public int getRadius()
	{
		return Radius;
	}
}
