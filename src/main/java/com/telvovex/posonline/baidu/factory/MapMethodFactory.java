/*
 * Returns a new BaiduMapMethod on every call, so each caller gets its own map and GPS state.
 */
package com.telvovex.posonline.baidu.factory;

import com.telvovex.posonline.baidu.interfaceable.MapMethodInterface;

public class MapMethodFactory
{
	public static MapMethodInterface getInstance()
	{
		return new BaiduMapMethod();
	}
}
