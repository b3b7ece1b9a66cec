/*
 * Drives the map view and the phone's GPS for the map fragment. Each GPS fix is stored and starts
 * the fragment's device query task, and the fragment then hands the result back through setData
 * and asks for the marker, window, fence circle and camera moves. The device, the phone location
 * and the fence centre and radius are kept here between those calls. So setData must come before
 * showing the window, and searchFence must come before drawing a stored fence. Lifecycle calls are
 * forwarded to the MapView, and onStart and onStop register and remove the GPS listener.
 */
package com.telvovex.posonline.baidu.factory;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.baidu.R;
import com.telvovex.posonline.baidu.biz.BaiduMapBiz;
import com.telvovex.posonline.baidu.entity.Device;
import com.telvovex.posonline.baidu.entity.TerFence;
import com.telvovex.posonline.baidu.interfaceable.MapMethodInterface;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;

/**
 * 百度地图的实现，手机位置来自系统的LocationManager
 */
public class BaiduMapMethod implements MapMethodInterface, LocationListener
{
	private MainLocationServerFragment	fragment;
	private MapView						mapView;
	private BaiduMap					baiduMap;
	private LocationManager				locationManager;
	// 手机最近一次定位
	private Location					location;
	private Device						device;
	private LatLng						fenceCenter;
	private int							fenceRadius;

	@Override
	public void initMap(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void initView(MainLocationServerFragment fragment, View view)
	{
		this.fragment = fragment;
		mapView = (MapView) view.findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
	}

	@Override
	public void initListen(MainLocationServerFragment fragment, View view)
	{
		// Asks for GPS fixes at most every 5000 ms with no minimum distance; each fix arrives in
		// onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
	}

	@Override
	public void startPosition()
	{
		// Replays the last cached GPS fix, if there is one, so the device is queried at once
		// instead of waiting for a new fix.
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null)
		{
			onLocationChanged(last);
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = location;
		// Every fix, including a replayed one, starts a fresh device query that refreshes the
		// window.
		fragment.new MyAsyncTask(fragment.DEVICE_POSTION_AND_SHOW_WINDOW).execute();
	}

	@Override
	public boolean locationIsNull()
	{
		return location == null;
	}

	@Override
	public void setData(Device device)
	{
		this.device = device;
	}

	@Override
	public void showWindowAndMoveCamera(boolean move, View window, int icon)
	{
		// Reads device directly, so setData must already have been given a non-null device.
		LatLng car = new LatLng(device.getLat(), device.getLon());
		baiduMap.setMarker(car, icon);
		baiduMap.showInfoWindow(window);
		if (move)
		{
			moveTo(car);
		}
	}

	@Override
	public void moveCamera(boolean animate, boolean move)
	{
		if (move)
		{
			// location stays null until the first fix; callers check locationIsNull before asking
			// for this move.
			moveTo(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	@Override
	public void moveFenceCamera(boolean animate, boolean move)
	{
		if (move)
		{
			// Zoom below: a radius of 500 gives 17 - log2(5) ≈ 14.68, and a radius of 800 gives 17
			// - 3 = 14.
			moveTo(fenceCenter);
			// 半径100米时为17级，半径每增加一倍缩小一级，使整个围栏可见
			baiduMap.setZoom((float) (17 - Math.log(fenceRadius / 100.0) / Math.log(2)));
		}
	}

	// 单次移动地图中心
	private void moveTo(LatLng target)
	{
		baiduMap.setCenter(target);
		// Clearing the flag makes automatic centring one-shot: later fixes refresh the window
		// without moving the map until the fragment sets the flag again.
		fragment.isMoveCamera = false;
	}

	@Override
	public void searchFence(TerFence terFence)
	{
		// Only stores the fence; nothing is drawn until drawFenceCircle(false) or moveFenceCamera
		// uses it.
		fenceCenter = new LatLng(terFence.getLat(), terFence.getLon());
		fenceRadius = terFence.getRadius();
	}

	@Override
	public void drawFenceCircle(boolean isOneKeyFence)
	{
		if (isOneKeyFence)
		{
			// A one-key fence is always centred on the current device with the fixed radius,
			// replacing what searchFence stored, so moveFenceCamera then frames this circle.
			fenceCenter = new LatLng(device.getLat(), device.getLon());
			fenceRadius = BaiduMapBiz.ONE_KEY_FENCE_RADIUS;
		}
		baiduMap.setCircle(fenceCenter, fenceRadius);
	}

	@Override
	public void deleteFence()
	{
		// A null centre with radius 0 removes the drawn circle.
		baiduMap.setCircle(null, 0);
	}

	@Override
	public void zoomOut(boolean out)
	{
		// Each call moves exactly one zoom level: out lowers it by one, otherwise it rises by one.
		baiduMap.setZoom(baiduMap.getZoom() + (out ? -1 : 1));
	}

	@Override
	public void luKuang(boolean on)
	{
		baiduMap.setTrafficEnabled(on);
	}

	@Override
	public void mapTypeChange(int viewId)
	{
		// Only the satellite row sets the satellite type, and only the 3D row tilts the map. Any
		// other row gives the normal flat map, so each choice resets the other setting.
		baiduMap.setMapType(viewId == R.id.rl_weixingtu ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
		// 3D为俯视45度
		baiduMap.setOverlook(viewId == R.id.rl_threed_fushi ? -45 : 0);
	}

	/**
	 * 以设备位置为终点，交给外部的导航应用
	 */
	@Override
	public void startAppNavigation()
	{
		if (device != null)
		{
			// A device at 39.915, 116.404 gives geo:39.915,116.404?q=39.915,116.404, which any app
			// that handles geo URIs can open.
			String target = device.getLat() + "," + device.getLon();
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + target + "?q=" + target)));
		}
	}

	@Override
	public void onStart()
	{
		// Registers the GPS listener again after onStop removed it.
		initListen(fragment, mapView);
	}

	@Override
	public void onResume()
	{
		mapView.onResume();
	}

	@Override
	public void onPause()
	{
		mapView.onPause();
	}

	@Override
	public void onStop()
	{
		// Stops GPS updates while the screen is not visible; onStart registers them again.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onDestroy()
	{
		mapView.onDestroy();
	}
}
