/*
 * Map operations the map fragment calls, so the fragment depends only on this interface. The
 * expected order is initMap, initView and initListen before positioning. The device, fence and
 * camera calls then follow each query result, and the lifecycle methods mirror the fragment's own.
 */
package com.telvovex.posonline.baidu.interfaceable;

import android.content.Context;
import android.view.View;

import com.telvovex.posonline.baidu.entity.Device;
import com.telvovex.posonline.baidu.entity.TerFence;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;

/**
 * 地图界面对地图的操作
 */
public interface MapMethodInterface
{
	void initMap(Context context);

	void initView(MainLocationServerFragment fragment, View view);

	void initListen(MainLocationServerFragment fragment, View view);

	// 请求手机位置，每次定位后查询并显示设备
	void startPosition();

	/**
	 * Lets callers skip moves to the phone until the first fix has arrived.
	 */
	boolean locationIsNull();

	void setData(Device device);

	// 设备图标和窗口，move为true时移到设备位置
	void showWindowAndMoveCamera(boolean move, View window, int icon);

	// move为true时移到手机位置
	void moveCamera(boolean animate, boolean move);

	// move为true时移到围栏
	void moveFenceCamera(boolean animate, boolean move);

	/**
	 * Only remembers the fence; a later drawFenceCircle(false) or moveFenceCamera uses it.
	 */
	void searchFence(TerFence terFence);

	// 一键围栏以设备为中心，否则为查询到的围栏
	void drawFenceCircle(boolean isOneKeyFence);

	void deleteFence();

	// out为true时缩小，否则放大
	void zoomOut(boolean out);

	void luKuang(boolean on);

	void mapTypeChange(int viewId);

	void startAppNavigation();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
