/*
 * Runs the map fragment end to end against the tracking server script. Each test launches
 * MainActivity, often gives a GPS fix, taps views by id and settles the queued requests, then
 * checks the map's marker, window, circle and camera and the started intents and toasts. Server
 * data depends on MyApplication.terId: device 1 is moving at 39.915, device 2 is stopped and
 * already holds a one-key fence, and device 3 returns data the screen rejects. Counted taps need a
 * 2-second gap between them.
 */
package com.telvovex.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.telvovex.posonline.baidu.application.MyApplication;
import com.telvovex.posonline.baidu.biz.BaiduMapBiz;
import com.telvovex.posonline.baidu.entity.Device;
import com.telvovex.posonline.baidu.util.HttpUtil;
import com.telvovex.posonline.baidu.view.location.AddFencedActivity;
import com.telvovex.posonline.baidu.view.location.ElectronicFenceActivity;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;
import com.telvovex.posonline.baidu.view.location.PlaybackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainLocationServerFragmentTest extends TrackerTest
{
	/**
	 * The car latitude the server reports for device 1; the phone fix is at 39.9.
	 */
	private static final double	CAR_LAT	= 39.915;

	/** Launches, gives a fix and lets the start's requests and poll finish, past the 2 s tap rule. */
	private void launchWithFix()
	{
		launch();
		fix();
		idleFor(2000);
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	private String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int icon(int id)
	{
		// Reads the resource id the info window's image was created from, so the battery and
		// signal levels are checked as drawable ids.
		return shadowOf(((ImageView) map.getInfoWindow().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String string(int id)
	{
		return activity.getString(id);
	}

	private int oneKeyFencesOnServer()
	{
		// Asks the server directly for one-key fences and bypasses the screen; it uses whatever
		// MyApplication.terId holds at that moment.
		return new BaiduMapBiz().getFenceMessage(new HttpUtil(activity), true).size();
	}

	private int fenceLabelColour()
	{
		return ((TextView) activity.findViewById(R.id.esiv_one_key_fence_text)).getCurrentTextColor();
	}

	@Test
	public void fixShowsTheMovingDeviceAndCentresOnItOnce()
	{
		launch();
		idleFor(2000);
		// Without a fix no device query runs, so two seconds pass with no window.
		assertNull(map.getInfoWindow());
		fix();
		settle();
		View window = map.getInfoWindow();
		assertEquals("京A12345", text(window, R.id.tv_title));
		assertEquals("状态：运动中", text(window, R.id.tv_map_item));
		// A moving device shows / as its stay time.
		assertEquals("停留时间：/", text(window, R.id.tv_left_three));
		assertEquals("地址：北京市东城区东长安街1号", text(window, R.id.tv5_map_item));
		assertEquals("定位时间：12/15 08:30:05", text(window, R.id.tv2_map_item));
		assertEquals("速度：45Km/h", text(window, R.id.tv_right_three));
		assertEquals("9", text(window, R.id.tv_gps));
		assertEquals("6", text(window, R.id.tv_beidou));
		// These drawables are the ones the screen picks for device 1's direction, power and signal
		// readings.
		assertEquals(R.drawable.direction_3, map.getMarkerIcon());
		assertEquals(CAR_LAT, map.getMarkerPosition().latitude, 1e-9);
		assertEquals(R.drawable.battery5, icon(R.id.iv_electricity));
		assertEquals(R.drawable.signal4, icon(R.id.iv_signal));
		assertEquals(CAR_LAT, map.getCenter().latitude, 1e-9);
		// Centring on the first display cleared the flag, so that centring happens only once.
		assertFalse(fragment.isMoveCamera);

		// Clearing the centre lets the next fix show whether the map moves again.
		map.setCenter(null);
		idleFor(5000); // the next fix, past the update interval
		fix();
		settle();
		// The second fix builds a new window, but the centre stays null.
		assertNotSame(window, map.getInfoWindow());
		assertNull(map.getCenter());
	}

	@Test
	public void stoppedDeviceRules()
	{
		launchWithFix();
		// Changing the global id before the car tap makes that tap's query return the stopped
		// device 2.
		MyApplication.terId = 2;
		click(R.id.rl_car_choose);
		settle();
		View window = map.getInfoWindow();
		assertEquals("停留时间：3小时5分", text(window, R.id.tv_left_three));
		// A 13 sp title measured in pixels is 13 times scaledDensity.
		assertEquals(13 * activity.getResources().getDisplayMetrics().scaledDensity, ((TextView) window.findViewById(R.id.tv_title)).getTextSize(), 0.01);
		assertEquals(R.drawable.direction_1, map.getMarkerIcon());
		assertEquals(R.drawable.battery1, icon(R.id.iv_electricity));
		assertEquals(R.drawable.signal1, icon(R.id.iv_signal));
	}

	@Test
	public void badDeviceDataShowsNoWindow()
	{
		launch();
		// The id changes before the fix, so the only query is for device 3, and its data yields no
		// window.
		MyApplication.terId = 3;
		fix();
		idleFor(2000);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void showingTheScreenAgainRefreshesTheWindow()
	{
		launchWithFix();
		View before = map.getInfoWindow();
		// Hiding the fragment and showing it again triggers a fresh query, which replaces the
		// window within 400 ms.
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
		idleFor(0);
		activity.getSupportFragmentManager().beginTransaction().show(fragment).commit();
		idleFor(0);
		idleFor(400);
		assertNotSame(before, map.getInfoWindow());
	}

	@Test
	public void zoomButtons()
	{
		launch();
		float zoom = map.getZoom();
		click(R.id.rl_zoomin);
		// Zoom in adds one level; two zoom-outs then leave the map one level below the start.
		assertEquals(zoom + 1, map.getZoom(), 0);
		click(R.id.rl_zoomout);
		click(R.id.rl_zoomout);
		assertEquals(zoom - 1, map.getZoom(), 0);
	}

	@Test
	public void myLocationCentresOnThePhone()
	{
		launchWithFix();
		click(R.id.rl_my_location_click);
		settle();
		// The my-location button centres on the phone fix at 39.9 and marks the view as not
		// centred on the car.
		assertFalse(fragment.isCarLoc);
		assertEquals(39.9, map.getCenter().latitude, 1e-9);
		assertFalse(fragment.isMoveCamera);
	}

	@Test
	public void carCentresOnTheCar()
	{
		launchWithFix();
		// Clearing the centre shows that the car button moves the map even after the one-shot
		// centring is used up.
		map.setCenter(null);
		click(R.id.rl_car_choose);
		settle();
		assertTrue(fragment.isCarLoc);
		assertEquals(CAR_LAT, map.getCenter().latitude, 1e-9);
	}

	@Test
	public void tapsWithinTwoSecondsOnlyWarn()
	{
		launchWithFix();
		click(R.id.rl_my_location_click);
		click(R.id.rl_car_choose);
		// Within two seconds of the previous tap, the car button only shows the warning toast and
		// changes nothing.
		assertEquals(string(R.string.oftenperation), ShadowToast.getTextOfLatestToast());
		assertFalse(fragment.isCarLoc);
		click(R.id.rl_yijianweilan);
		settle();
		// The fence tap inside the gap is ignored too, so no fence reaches the server.
		assertEquals(0, oneKeyFencesOnServer());
		idleFor(2000);
		click(R.id.rl_car_choose);
		// After two seconds the same tap works.
		assertTrue(fragment.isCarLoc);
	}

	@Test
	public void oneKeyFenceIsCreatedAroundTheCar()
	{
		launchWithFix();
		assertNull(map.getCircleCenter()); // the device's ordinary fence is not a one-key fence
		click(R.id.rl_yijianweilan);
		settle();
		assertEquals(string(R.string.yijianweilan), ShadowToast.getTextOfLatestToast());
		// Creating the fence centres the circle on the car with the fixed radius, frames it at 17
		// - log2(500/100) ≈ 14.68 and keeps the server's new fence id 3.
		assertEquals(CAR_LAT, map.getCircleCenter().latitude, 1e-9);
		assertEquals(BaiduMapBiz.ONE_KEY_FENCE_RADIUS, map.getCircleRadius());
		assertEquals(CAR_LAT, map.getCenter().latitude, 1e-9);
		assertEquals(17 - Math.log(5) / Math.log(2), map.getZoom(), 1e-3);
		assertEquals(activity.getResources().getColor(R.color.main_light_blue), fenceLabelColour());
		assertEquals(3, fragment.oneKeyFenceId);
		assertEquals(1, oneKeyFencesOnServer());
	}

	@Test
	public void withoutAFixNoFenceRequestAndNoPlayback()
	{
		launch();
		// Two seconds pass so the fence tap counts, but without a fix it only shows the inlocation
		// message and sends nothing.
		idleFor(2000);
		click(R.id.rl_yijianweilan);
		settle();
		assertEquals(string(R.string.inlocation), ShadowToast.getTextOfLatestToast());
		assertEquals(0, oneKeyFencesOnServer());
		click(R.id.rl_guiji_huifang);
		// Playback also needs a fix, so no activity starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverRefusalsShowTheirMessage()
	{
		launchWithFix();
		MyApplication.terId = 2; // already holds a one-key fence
		click(R.id.rl_yijianweilan);
		settle();
		// The server's refusal text is shown as it stands, and no circle is drawn.
		assertEquals("该设备已有一键围栏", ShadowToast.getTextOfLatestToast());
		assertNull(map.getCircleCenter());

		MyApplication.terId = 1;
		// With device 1 the first tap creates a fence; the second, after the known id is replaced
		// with 99, asks to delete a fence the server does not hold.
		idleFor(2000);
		click(R.id.rl_yijianweilan);
		settle();
		fragment.oneKeyFenceId = 99;
		idleFor(2000);
		click(R.id.rl_yijianweilan);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("围栏不存在", ShadowToast.getTextOfLatestToast());
		// The refusal is shown, and the circle drawn by the earlier creation stays.
		assertEquals(CAR_LAT, map.getCircleCenter().latitude, 1e-9);
	}

	@Test
	public void oneKeyFenceIsDeletedAfterConfirm()
	{
		launchWithFix();
		click(R.id.rl_yijianweilan);
		settle();
		idleFor(2000);
		click(R.id.rl_yijianweilan);
		// Declining the dialog keeps the fence on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(1, oneKeyFencesOnServer());
		click(R.id.rl_yijianweilan);
		// Confirming deletes it, clears the circle and turns the label grey.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(string(R.string.yijianshanchu), ShadowToast.getTextOfLatestToast());
		assertNull(map.getCircleCenter());
		assertEquals(activity.getResources().getColor(R.color.main_graw), fenceLabelColour());
		assertEquals(0, oneKeyFencesOnServer());
	}

	@Test
	public void fenceQueryDrawsTheServersOneKeyFence()
	{
		launch();
		MyApplication.terId = 2;
		fix();
		idleFor(2000); // the start's poll queries the fence
		// Device 2's one-key fence is drawn from the server's centre and radius, and its id is
		// kept.
		assertEquals(31.23, map.getCircleCenter().latitude, 1e-9);
		assertEquals(800, map.getCircleRadius());
		assertEquals(2, fragment.oneKeyFenceId);
		assertEquals(activity.getResources().getColor(R.color.main_light_blue), fenceLabelColour());
	}

	@Test
	public void failedFenceQueryClearsTheFence() throws Exception
	{
		launch();
		MyApplication.terId = 2;
		fix();
		idleFor(2000);
		// With the server gone, action 4's fence query fails, and the fragment drops the fence it
		// held.
		stopServer();
		MainLocationServerFragment.MainInterface(4);
		settle();
		click(R.id.rl_yijianweilan); // creates (and fails) instead of asking to delete
		settle();
		// The creation error is the exception text built in BaiduMapBiz.send.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
	}

	@Test
	public void playbackOpensForTheDevice()
	{
		launchWithFix();
		click(R.id.rl_more_gongneng);
		// Picking playback closes the more panel and opens PlaybackActivity for device 1 with the
		// Device extra and a slide-in animation; the new activity's title shows the device name.
		click(R.id.rl_guiji_huifang);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_more_gongneng_content).getVisibility());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("terId", 0));
		assertEquals("京A12345", ((Device) intent.getSerializableExtra("mDevice")).getTerName());
		assertEquals(R.anim.sliding_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals("京A12345", Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get().getTitle());
	}

	@Test
	public void trafficFollowsTheCheckbox()
	{
		launch();
		// Tapping the row sets the checkbox and the traffic layer together; tapping the box itself
		// turns traffic off again.
		click(R.id.rl_lukuang);
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_lukuang)).isChecked());
		assertTrue(map.isTrafficEnabled());
		click(R.id.cb_lukuang);
		assertFalse(map.isTrafficEnabled());
	}

	@Test
	public void mapTypePanelSetsTheType()
	{
		launch();
		View panel = activity.findViewById(R.id.rl_baidumap_type_background);
		// The type panel closes after each choice; satellite changes only the type, and 3D and 2D
		// set the tilt with the normal type.
		click(R.id.rl_map_type);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.rl_weixingtu);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals(View.GONE, panel.getVisibility());
		click(R.id.rl_threed_fushi);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
		assertEquals(-45, map.getOverlook());
		click(R.id.rl_twod_pingmian);
		assertEquals(0, map.getOverlook());
	}

	@Test
	public void navigationHandsTheCarToAnotherApp()
	{
		launchWithFix();
		click(R.id.rl_zhuiche_daohang);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The car's coordinates become both the location and the query of the geo URI.
		assertEquals("geo:39.915,116.404?q=39.915,116.404", intent.getDataString());
	}

	@Test
	public void electronicFenceListNeedsASelectedDevice()
	{
		launchWithFix();
		click(R.id.rl_dianziweilan);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The fence list opens for a result, with request code 1234 and the selected Device.
		assertEquals(1234, started.requestCode);
		assertEquals(ElectronicFenceActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.hasExtra("mDevice"));
		// After MyApplication.imeiNumber changes, the same tap only shows a toast.
		MyApplication.imeiNumber = "86812";
		click(R.id.rl_dianziweilan);
		assertEquals("please select device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void morePanelToggles()
	{
		launch();
		// The more button toggles the panel between visible and gone.
		click(R.id.rl_more_gongneng);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_more_gongneng_content).getVisibility());
		click(R.id.rl_more_gongneng);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_more_gongneng_content).getVisibility());
	}

	@Test
	public void addFenceOpensForTheDevice()
	{
		launchWithFix();
		click(R.id.rl_xingzeng_weilan);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddFencedActivity.class.getName(), intent.getComponent().getClassName());
		// The add-fence screen takes its title from the Device extra's name.
		assertEquals("京A12345", Robolectric.buildActivity(AddFencedActivity.class, intent).setup().get().getTitle());
	}

	@Test
	public void mainInterfaceTapsByNumber()
	{
		launchWithFix();
		// MainInterface dispatches by number: 5 queues no request, 2 opens playback, 3 centres on
		// the car, 1 creates a one-key fence once the 2-second gap has passed, and 4 queries and
		// redraws the fence.
		MainLocationServerFragment.MainInterface(5);
		assertFalse(background.hasQueuedTasks());
		MainLocationServerFragment.MainInterface(2);
		assertEquals(PlaybackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		map.setCenter(null);
		MainLocationServerFragment.MainInterface(3);
		settle();
		assertEquals(CAR_LAT, map.getCenter().latitude, 1e-9);
		idleFor(2000);
		MainLocationServerFragment.MainInterface(1);
		settle();
		assertEquals(1, oneKeyFencesOnServer());
		// The circle is cleared so that action 4 has to redraw it from the server.
		map.setCircle(null, 0);
		MainLocationServerFragment.MainInterface(4);
		settle();
		assertEquals(CAR_LAT, map.getCircleCenter().latitude, 1e-9);
	}

	@Test
	public void lifecycleReachesTheMap()
	{
		launch();
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// After launch the map is resumed and exactly one GPS listener is registered.
		assertEquals("resumed", mapView.getState());
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
		MainLocationServerFragment.MainInterface(4);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Hiding the fragment while a request is pending dismisses the loading dialog.
		activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
		idleFor(0);
		assertFalse(loading.isShowing());
		// The flag is cleared so the check after stop shows that onStop set it back.
		fragment.isMoveCamera = false;
		controller.pause();
		assertEquals("paused", mapView.getState());
		// Stopping re-arms camera centring and removes the GPS listener; destroy then reaches the
		// MapView.
		controller.stop();
		assertTrue(fragment.isMoveCamera);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		controller.destroy();
		assertEquals("destroyed", mapView.getState());
	}

	@Test
	public void loadingDialogShowsWhileARequestRuns()
	{
		launch();
		idleFor(2000);
		// Action 4 shows the loading dialog until its request and result have run.
		MainLocationServerFragment.MainInterface(4);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		settle();
		assertFalse(loading.isShowing());
	}
}
