/*
 * Result of a server write. Gson fills it from the reply by field name, and BaiduMapBiz.send
 * builds one itself when a request fails, which leaves ExtraData at 0.
 */
package com.telvovex.posonline.baidu.entity;

/**
 * 服务器操作的结果
 */
public class HttpResult
{
	private boolean	IsSuccess;
	private String	Msg;
	// 新建围栏的id
	private int		ExtraData;

	public HttpResult(boolean isSuccess, String msg)
	{
		IsSuccess = isSuccess;
		Msg = msg;
	}

	public boolean getIsSuccess()
	{
		return IsSuccess;
	}

	public String getMsg()
	{
		return Msg;
	}

	public int getExtraData()
	{
		return ExtraData;
	}
}
