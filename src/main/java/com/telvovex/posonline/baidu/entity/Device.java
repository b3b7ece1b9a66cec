/*
 * Carries one device's status as Gson reads it from the device query. Gson matches JSON keys to
 * these exact field names, so renaming a field leaves it null or zero without any error. It is
 * Serializable so the map screen can pass it as the mDevice extra to the fence and playback
 * activities.
 */
package com.telvovex.posonline.baidu.entity;

import java.io.Serializable;

/**
 * 设备信息，字段名与服务器返回的JSON一致
 */
public class Device implements Serializable
{
	/**
	 * Status values stay as the server's text; speed and mileage are not parsed into numbers here.
	 */
	private String	TerName, ImeiNo, Address, LocateType, LocateTime, Rate, Mileage, RunStatusName, TerUseStatuse;
	// 北斗、GPS卫星数量，信号强度，电量（整数文本）
	private String	DipperRate, GPSRate, GSMRate, PowerRate;
	// 停留时间，如“3小时5分20秒”
	private String	StopTimeSpan;
	// 最后通讯时间（毫秒）
	private long	LastCmdDt;
	// 方向角（度）
	private int		Direct;
	/**
	 * Coordinates of the device; BaiduMapMethod uses them for the marker, the one-key fence centre
	 * and navigation.
	 */
	private double	Lat, Lon;

	public String getAddress()
	{
		return Address;
	}

	public String getDipperRate()
	{
		return DipperRate;
	}

	public String getLocateType()
	{
		return LocateType;
	}

	public long getLastCmdDt()
	{
		return LastCmdDt;
	}

	public String getRate()
	{
		return Rate;
	}

	public String getImeiNo()
	{
		return ImeiNo;
	}

	public String getTerName()
	{
		return TerName;
	}

	public String getMileage()
	{
		return Mileage;
	}

	public String getGsmRate()
	{
		return GSMRate;
	}

	public String getGpsRate()
	{
		return GPSRate;
	}

	public String getPowerRate()
	{
		return PowerRate;
	}

	public int getDirect()
	{
		return Direct;
	}

	public String getLocateTime()
	{
		return LocateTime;
	}

	public String getStopTimeSpan()
	{
		return StopTimeSpan;
	}

	public String getRunStatusName()
	{
		return RunStatusName;
	}

	public String getTerUseStatuse()
	{
		return TerUseStatuse;
	}

	public double getLat()
	{
		return Lat;
	}

	public double getLon()
	{
		return Lon;
	}
}
