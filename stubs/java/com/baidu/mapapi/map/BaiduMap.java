/*
 * Stand-in for the map SDK's BaiduMap (the SDK renders online maps and isn't rebuilt here): it keeps
 * what the app sets (type, traffic, centre, zoom, tilt, the marker, the circle, the info window) so
 * it can be read back, draws nothing, and adds the info window's view to the MapView so it shows.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps each value the app sets so it can be read back, drawing nothing; MapView creates one
 * instance per view.
 */
public class BaiduMap
{
	public static final int	MAP_TYPE_NORMAL		= 1, MAP_TYPE_SATELLITE = 2;
	private MapView			mapView;
	private int				mapType				= MAP_TYPE_NORMAL, overlook, markerIcon, circleRadius;
	private boolean			trafficEnabled;
	private float			zoom				= 12;
	private LatLng			center, markerPosition, circleCenter;
	private View			infoWindow;

	BaiduMap(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setMapType(int mapType)
	{
		this.mapType = mapType;
	}

	public int getMapType()
	{
		return mapType;
	}

	public void setTrafficEnabled(boolean enabled)
	{
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled()
	{
		return trafficEnabled;
	}

	/** Zoom levels run from 3 to 21. */
	public void setZoom(float zoom)
	{
		this.zoom = Math.max(3, Math.min(21, zoom));
	}

	public float getZoom()
	{
		return zoom;
	}

	/** Tilt in degrees: 0 looks straight down, negative tilts the map. */
	public void setOverlook(int overlook)
	{
		this.overlook = overlook;
	}

	public int getOverlook()
	{
		return overlook;
	}

	public void setCenter(LatLng center)
	{
		this.center = center;
	}

	public LatLng getCenter()
	{
		return center;
	}

	public void setMarker(LatLng position, int icon)
	{
		markerPosition = position;
		markerIcon = icon;
	}

	public LatLng getMarkerPosition()
	{
		return markerPosition;
	}

	public int getMarkerIcon()
	{
		return markerIcon;
	}

	/** A null centre removes the circle. */
	public void setCircle(LatLng center, int radius)
	{
		circleCenter = center;
		circleRadius = radius;
	}

	public LatLng getCircleCenter()
	{
		return circleCenter;
	}

	public int getCircleRadius()
	{
		return circleRadius;
	}

	public void showInfoWindow(View view)
	{
		// Replaces any earlier info window view and centres the new one on the MapView, not at a
		// map position as the SDK anchors it.
		mapView.removeView(infoWindow);
		infoWindow = view;
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public View getInfoWindow()
	{
		return infoWindow;
	}
}
