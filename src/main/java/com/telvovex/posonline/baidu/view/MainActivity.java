/*
 * Entry activity: it writes the selected device from resources into the globals and then hosts the
 * map fragment full screen.
 */
package com.telvovex.posonline.baidu.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.telvovex.posonline.baidu.R;
import com.telvovex.posonline.baidu.application.MyApplication;
import com.telvovex.posonline.baidu.view.location.MainLocationServerFragment;

/**
 * 启动界面。登录和设备列表不在本程序中，这里选中config.xml里的设备后显示地图
 */
public class MainActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The device fields are set before the fragment is added, so the fragment's first queries
		// already use this device.
		MyApplication.terId = getResources().getInteger(R.integer.ter_id);
		MyApplication.imeiNumber = getString(R.string.imei);
		MyApplication.terName = getString(R.string.ter_name);
		MyApplication.isFromLoginActivity = true;
		// On recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second map.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainLocationServerFragment()).commit();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// 标题显示选中的设备
		for (TextView tv : MyApplication.tvList)
		{
			// Runs every time the activity becomes visible; the map fragment adds its title view
			// to tvList, so the view shows the selected device's name.
			tv.setText(MyApplication.terName);
		}
	}
}
