/*
 * A progress dialog preset with the loading message, shown while the map screen's requests run.
 */
package com.telvovex.posonline.baidu.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时的加载框
 */
public class LoadingDialog extends ProgressDialog
{
	public LoadingDialog(Context context)
	{
		super(context);
		setMessage("加载中...");
	}
}
