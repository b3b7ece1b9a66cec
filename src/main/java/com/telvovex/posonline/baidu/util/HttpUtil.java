/*
 * Sends one HTTP request per call to the server configured in resources and returns the whole
 * reply body as a string, leaving parsing to BaiduMapBiz.
 */
package com.telvovex.posonline.baidu.util;

import android.content.Context;

import com.telvovex.posonline.baidu.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 与服务器通讯，地址取自设置 server_url
 */
public class HttpUtil
{
	private String	baseUrl;

	public HttpUtil(Context context)
	{
		baseUrl = context.getString(R.string.server_url);
	}

	/**
	 * 请求服务器，form为null时用GET，否则以表单POST
	 * 
	 * @return 响应内容；失败时抛出IOException
	 */
	public String request(String path, String form) throws IOException
	{
		// path, including any query string, is appended to baseUrl as it stands.
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		// Connecting and reading each give up after 5 s with a SocketTimeoutException, which is an
		// IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if (form != null)
		{
			// Enabling output makes HttpURLConnection send a POST whose body is the UTF-8 form
			// text.
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// An error HTTP status makes getInputStream throw an IOException.
		InputStream in = conn.getInputStream();
		try
		{
			// The \A delimiter turns the whole stream into one token; an empty body makes next()
			// throw NoSuchElementException, which BaiduMapBiz's catch also handles.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally
		{
			in.close();
		}
	}
}
