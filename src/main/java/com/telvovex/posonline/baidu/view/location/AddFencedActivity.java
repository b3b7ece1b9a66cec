/*
 * Shows the name from the Serializable Device extra mDevice as the title, or an empty title when
 * no device is passed.
 */
package com.telvovex.posonline.baidu.view.location;

import android.app.Activity;
import android.os.Bundle;

import com.telvovex.posonline.baidu.entity.Device;

/**
 * 此界面不在本程序中，只以所选设备为标题
 */
public class AddFencedActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Device device = (Device) getIntent().getSerializableExtra("mDevice");
		setTitle(device == null ? "" : device.getTerName());
	}
}
