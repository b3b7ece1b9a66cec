/*
 * Process-wide state shared by every screen: the selected device's id, name and IMEI, the title
 * views to relabel, and the application context. MainActivity fills the device fields, and
 * onCreate stores the context before any screen runs.
 */
package com.telvovex.posonline.baidu.application;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：当前选中的设备和各界面的标题
 */
public class MyApplication extends Application
{
	// 各界面标题，选中设备后显示设备名称
	public static List<TextView>	tvList				= new ArrayList<TextView>();
	public static String			terName				= "";
	public static String			imeiNumber			= "";
	public static int				terId;
	// 从登陆页面进入时为true，地图首次显示后置为false
	public static boolean			isFromLoginActivity;
	// 应用上下文，用于Toast
	public static Context			context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The application context outlives every activity, so MyToast can use it from any screen.
		context = getApplicationContext();
	}
}
