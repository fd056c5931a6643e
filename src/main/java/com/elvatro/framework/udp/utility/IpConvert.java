/*
 * Converts IPv4 addresses between dotted strings and numbers held in a long, with the first octet
 * in the most significant byte.
 */
package com.elvatro.framework.udp.utility;

import android.util.Log;

/**
 * 
 * IPv4 IP地址转换类 
 * 
 */
public class IpConvert
{
	protected static final String TAG = IpConvert.class.getSimpleName();

	/**
	 * long直接转换为IP.
	 * 
	 * @param data 要转化的IP格式.
	 * @return 转换后的IP.
	 */
	public static String longToString(long data)
	{
		Log.d(TAG, "intToString() start");
		StringBuffer sb = new StringBuffer("");
		sb.append(String.valueOf((data & 0xffffffffl) >>> 24)); 
		sb.append(".");
		sb.append(String.valueOf((data & 0xffffffl) >>> 16)); 
		sb.append(".");
		sb.append(String.valueOf((data & 0xffffl) >>> 8));
		sb.append(".");
		sb.append(String.valueOf(data & 0xffl)); 
		Log.d(TAG, "intToString() end");
		return sb.toString();
	}
	
	/**
	 * 将IP转化为long
	 * 
	 * @param data
	 * @return
	 */
	public static long stringToLong(String data)
	{
		Log.d(TAG, "stringToInt() start");
		long result = -1;
		try
		{
			if(data != null)
			{
				String ip[] = data.split("[.]");
				if(ip.length >= 4)
				{
					result = Long.parseLong(ip[0]) * 16777216 + Long.parseLong(ip[1]) * 65536 + Long.parseLong(ip[2]) * 256 + Long.parseLong(ip[3]);
				}
			}
			else
			{
				Log.e(TAG, "stringToInt(): parameter data is null.");
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		Log.d(TAG, "stringToInt() end");
		return result;
	}
}
