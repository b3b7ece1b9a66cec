/*
 * Uses the TerName string extra, which the map screen puts in the playback intent, as the title.
 */
package com.telvovex.posonline.baidu.view.location;

import android.app.Activity;
import android.os.Bundle;

/**
 * 此界面不在本程序中，只以所选设备为标题
 */
public class PlaybackActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("TerName"));
	}
}
