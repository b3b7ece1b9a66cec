/*
 * Base for the app's Robolectric tests. Before each test it starts the local tracking server
 * script on the port in server_url and routes AsyncTask work to a paused executor, so each test
 * decides when requests run. launch builds MainActivity through setup and exposes its fragment and
 * map. fix simulates a GPS fix, and settle and idleFor run the queued work until none is left.
 */
package com.telvovex.posonline.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.telvovex.posonline.baidu.view.MainActivity;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the tracking-server stand-in for each test and launches the app as it starts itself. */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTest
{
	private Process						server;
	protected MainActivity				activity;
	protected MainLocationServerFragment	fragment;
	protected BaiduMap					map;
	protected ActivityController<MainActivity>	controller;
	protected PausedExecutorService		background	= new PausedExecutorService();

	@Before
	public void startServer() throws Exception
	{
		// The port is taken from server_url, so the app's own HttpUtil reaches the script without
		// changes.
		String port = "" + Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server = new ProcessBuilder("python3", "stubs/tracking_server.py", port).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks on the first byte the script prints, so no test sends a request before the server
		// listens.
		server.getInputStream().read(); // the server prints a line once it listens
		// From here background tasks wait in the background executor until settle runs them.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServer() throws Exception
	{
		server.destroy();
		// Waiting for the process to exit keeps it from still holding the port when the next test
		// starts its server.
		server.waitFor();
	}

	protected void launch()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		fragment = (MainLocationServerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** Gives the phone a location fix. */
	protected void fix()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The phone fix at 39.9, 116.3 differs from the car at 39.915, so tests can tell a
		// phone-centred map from a car-centred one.
		location.setLatitude(39.9);
		location.setLongitude(116.3);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Runs the queued requests and then their results on the main looper, until none is left. */
	protected void settle()
	{
		do
		{
			// Each pass first delivers posted work on the main looper, then runs the background
			// tasks that work queued. Looping until a pass runs none matters because a result can
			// start another request.
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** Lets the clock run (delayed posts, the 2 s tap rule), then settles. */
	protected void idleFor(long millis)
	{
		// Advancing the clock fires delayed posts and lets the 2-second tap gap pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}
}
