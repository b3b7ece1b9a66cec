package com.telvovex.posonline.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.telvovex.posonline.baidu.view.MainActivity;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the tracking-server stand-in for each test and launches the app as it starts itself. */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTest
{
	private Process						server;
	protected MainActivity				activity;
	protected MainLocationServerFragment	fragment;
	protected BaiduMap					map;

	@Before
	public void startServer() throws Exception
	{
		String port = "" + Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server = new ProcessBuilder("python3", "stubs/tracking_server.py", port).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		server.getInputStream().read(); // the server prints a line once it listens
	}

	@After
	public void stopServer() throws Exception
	{
		server.destroy();
		server.waitFor();
	}

	protected void launch()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		fragment = (MainLocationServerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** Gives the phone a location fix. */
	protected void fix()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9);
		location.setLongitude(116.3);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Runs the main looper until cond holds: AsyncTask's background thread posts its results there. */
	protected static void idleUntil(BooleanSupplier cond) throws InterruptedException
	{
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!cond.getAsBoolean())
		{
			if (System.nanoTime() > deadline)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the clock run, for delayed posts and the 2 s tap rule. */
	protected static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
