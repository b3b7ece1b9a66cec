/*
 * Shows a short toast through the stored application context, so callers need no activity;
 * MyApplication.onCreate must have run first.
 */
package com.telvovex.posonline.baidu.custom;

import android.widget.Toast;

import com.telvovex.posonline.baidu.application.MyApplication;

/**
 * 短时间的提示
 */
public class MyToast
{
	public static void makeText(String text)
	{
		Toast.makeText(MyApplication.context, text, Toast.LENGTH_SHORT).show();
	}
}
