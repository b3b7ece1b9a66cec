/*
 * Launches the app against the local tracking server script and gives one GPS fix. It then checks
 * the title and the car-centred map, prints every visible text and saves a PNG of the screen for
 * inspection.
 */
package com.telvovex.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.posonline.baidu.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README): MainActivity against the stub server, one location fix, then prints
 * what the screen shows and saves target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TrackerTest
{
	@Test
	public void start() throws Exception
	{
		launch();
		// The fragment registers its title view in the global list, so MainActivity.onStart can
		// relabel it.
		assertTrue(MyApplication.tvList.contains(fragment.tv_title));
		fix();
		// One second lets the queued device query and its result run, which fills the title and
		// centres the map on the car at 39.915.
		idleFor(1000);
		assertEquals("京A12345", fragment.tv_title.getText().toString());
		assertEquals(39.915, map.getCenter().latitude, 1e-9);

		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view is drawn into a full-size ARGB bitmap; real pixels need the native
		// graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and mkdirs creates the folder when it is
		// missing.
		File out = new File("target/screenshots/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot -> " + out.getAbsolutePath());
		assertNotNull(map.getInfoWindow());
	}

	private static void print(View view)
	{
		// Prints only visible TextViews, in depth-first view order.
		if (view instanceof TextView && view.isShown())
		{
			System.out.println(((TextView) view).getText());
		}
		// Because of the instanceof test in the condition, views that are not groups run zero
		// iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
