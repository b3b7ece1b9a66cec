/*
 * Stand-in for the map SDK's LatLng (the SDK can't be had here): a latitude and longitude in degrees.
 */
package com.baidu.mapapi.model;

/**
 * Holds latitude and longitude in degrees.
 */
public class LatLng
{
	public final double	latitude, longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
