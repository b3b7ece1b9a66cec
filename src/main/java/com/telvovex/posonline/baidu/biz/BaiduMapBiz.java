/*
 * Builds the map screen's server calls for the device in MyApplication.terId, sends them through
 * HttpUtil and turns the JSON replies into Device, TerFence and HttpResult objects with Gson.
 * Queries use GET, and the two fence writes go through send as form POSTs. Every failure is caught
 * here and becomes null, an empty list or a failed HttpResult, so callers handle results and never
 * exceptions.
 */
package com.telvovex.posonline.baidu.biz;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.telvovex.posonline.baidu.application.MyApplication;
import com.telvovex.posonline.baidu.entity.Device;
import com.telvovex.posonline.baidu.entity.HttpResult;
import com.telvovex.posonline.baidu.entity.TerFence;
import com.telvovex.posonline.baidu.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 地图界面的服务器请求，针对当前选中的设备 MyApplication.terId
 */
public class BaiduMapBiz
{
	// 一键围栏半径（米）
	public static final int	ONE_KEY_FENCE_RADIUS	= 500;
	private Gson			gson					= new Gson();

	/**
	 * @return 设备信息，失败时为null
	 */
	public Device getPositionMessage(HttpUtil http)
	{
		try
		{
			// terId is read at call time, so changing MyApplication.terId redirects the next query
			// without a new BaiduMapBiz.
			return gson.fromJson(http.request("device?TerId=" + MyApplication.terId, null), Device.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 设备的围栏，失败时为空
	 */
	public List<TerFence> getFenceMessage(HttpUtil http, boolean oneKeyOnly)
	{
		try
		{
			String json = http.request("fences?TerId=" + MyApplication.terId + "&OneKey=" + oneKeyOnly, null);
			// The array is copied into an ArrayList so callers may change it; a reply that parses
			// to a null array throws inside Arrays.asList and ends as an empty list.
			return new ArrayList<TerFence>(Arrays.asList(gson.fromJson(json, TerFence[].class)));
		} catch (Exception e)
		{
			e.printStackTrace();
			return new ArrayList<TerFence>();
		}
	}

	public HttpResult setOneKeyFence(HttpUtil http, LatLng center)
	{
		return send(http, "fence/add", "TerId=" + MyApplication.terId + "&Lat=" + center.latitude + "&Lon=" + center.longitude + "&Radius="
				+ ONE_KEY_FENCE_RADIUS);
	}

	public HttpResult deleteOneKeyFence(HttpUtil http, int fenceId)
	{
		return send(http, "fence/delete", "FenceId=" + fenceId);
	}

	/**
	 * @return 服务器的结果，请求失败时为失败和原因
	 */
	private HttpResult send(HttpUtil http, String path, String form)
	{
		try
		{
			return gson.fromJson(http.request(path, form), HttpResult.class);
		} catch (Exception e)
		{
			e.printStackTrace();
			// e.toString() keeps the exception class name, e.g. ConnectException when the server
			// is down, and that text becomes the message callers show.
			return new HttpResult(false, e.toString());
		}
	}
}
