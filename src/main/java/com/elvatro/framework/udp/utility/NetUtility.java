/*
 * Static helpers for network state on Android: two connectivity checks, lists of local IPv4
 * addresses, a ping through the system ping command, and the Wi-Fi address, netmask and broadcast
 * plus the eth0 broadcast as dotted strings. Formatting goes through IpConvert, and the Wi-Fi and
 * eth0 values are reordered byte by byte before printing. Caught failures are logged and turned
 * into false or null.
 */
package com.elvatro.framework.udp.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elvatro.framework.common.Tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 
 * 网络工具类
 * 
 */
public class NetUtility
{
	protected static final String TAG = NetUtility.class.getSimpleName();
	
	/**
	 * 判断网络是否连接.
	 * 
	 * @return 连接 or 未连接.
	 */
	public static boolean getConnectivityState(Context context)
	{
		Log.d(TAG, "getConnectivityState() start");
		boolean result = false;
		try
		{
			if(context != null)
			{
				// If the service lookup returns null, the next call throws and the catch reports
				// false.
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if(info != null)
				{
					NetworkInfo.State state = info.getState();
					// Only CONNECTED gives true; CONNECTING, SUSPENDED and every other state leave
					// the result false.
					if(state == NetworkInfo.State.CONNECTED)
					{
						result = true;
					}
					else if(state == NetworkInfo.State.CONNECTING)
					{
						
					}
					else if(state == NetworkInfo.State.DISCONNECTED)
					{
						
					}
					else if(state == NetworkInfo.State.DISCONNECTING)
					{
						
					}					
					else if(state == NetworkInfo.State.SUSPENDED)
					{
						
					}
					else if(state == NetworkInfo.State.UNKNOWN)
					{
						
					}
				}
			}
			else
			{
				Log.e(TAG, "getConnectivityState(): connect is null.");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		Log.d(TAG, "getConnectivityState() end");
		return result;
	}

	/**
	 * 获取本机所有网络IP地址
	 * @return IP地址链表
	 */
	public static List<String> getStringIpList()
	{
		Log.d(TAG, "getStringIpList() start");
		List<String> list = new ArrayList<String>();
		try
		{
			// Interfaces whose display name is exactly "lo" are skipped; loopback addresses on
			// other interfaces are filtered again below.
			String tag = "lo";
			NetworkInterface ni;
			for(Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); netInterfaces.hasMoreElements();)
			{
				ni =  netInterfaces.nextElement();
				if(!ni.getDisplayName().equals(tag))
				{
					InetAddress inetAddress;
					for (Enumeration<InetAddress> addrs = ni.getInetAddresses(); addrs.hasMoreElements();)
					{
						inetAddress = addrs.nextElement();
						if(!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
						{
							byte[] data = inetAddress.getAddress();
							if(data != null)
							{
								int ip = TypeConvert.bytesToInt(data);
								// The int widens to a long with sign extension, which longToString
								// masks back to 32 bits, so the int's highest byte becomes the
								// first dotted part.
								list.add(IpConvert.longToString(ip));
							}
						}
					}
				}
			}
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			list.clear();
			// A SocketException gives null rather than an empty list, so callers must check for
			// null.
			list = null;
		}
		Log.d(TAG, "getStringIpList() end");
		return list;
	}
	
	/**
	 * 获取本机所有网络IP地址
	 * @return IP地址链表
	 */
	public static List<Long> getLongIpList()
	{
		Log.d(TAG, "getLongIpList() start");
		List<Long> list = new ArrayList<Long>();
		try
		{
			String tag = "lo";
			NetworkInterface ni;
			for(Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces(); netInterfaces.hasMoreElements();)
			{
				ni =  netInterfaces.nextElement();
				if(!ni.getDisplayName().equals(tag))
				{
					InetAddress inetAddress;
					for (Enumeration<InetAddress> addrs = ni.getInetAddresses(); addrs.hasMoreElements();)
					{
						inetAddress = addrs.nextElement();
						if(!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
						{
							byte[] data = inetAddress.getAddress();
							if(data != null)
							{
								// Masking with 0xFFFFFFFFL keeps the value unsigned: an int of
								// 0xC0A80101 becomes 3232235777, not a negative number.
								long ip = TypeConvert.bytesToInt(data) & 0xFFFFFFFFL;
								list.add(ip);
							}
						}
					}
				}
			}
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			list.clear();
			list = null;
		}
		Log.d(TAG, "getLongIpList() end");
		return list;
	}
	
	/**
	 * ping检查是否可达
	 * @param host
	 * @param timeout 超时时间(秒)
	 * @return
	 */
	public static boolean ping(String host, int timeout)
	{
		Log.d(TAG, "ping() start");
		boolean result = false;
		Process process = null;
		try
		{
			// 以参数数组执行，host不会被拆分为额外的命令参数
			String[] command = {"ping", "-c", "1", "-w", String.valueOf(timeout), host};

			// "-c 1" sends one echo request and "-w" sets a deadline of timeout seconds, so
			// waitFor below blocks the calling thread until ping exits.
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec(command);
			int status = process.waitFor();
			// Ping exits with status 0 when a reply came back; any other status, an IOException or
			// an interruption leaves false.
			if(status == 0)
			{
				result = true;
			}
			else
			{
				Log.e(TAG, "ping(): process.waitFor() result: " + status);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(process != null)
			{
				// The process is destroyed in finally so it is released even when waitFor is
				// interrupted.
				process.destroy();
			}
		}
		Log.d(TAG, "ping() end");  
		return result;  
	}
	
	/** 
	 * 获取Wifi IP 
	 * @param context
	 * @return 失败返回：null 
	 */ 
	public static String getWifiIp(Context context)
	{
		Log.d(TAG, "getWifiIp() start");
		String addr = null;
		if(context != null)  
		{
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifi != null && wifi.isWifiEnabled())
			{
				WifiInfo info = wifi.getConnectionInfo();
				long ipaddress = info.getIpAddress();
				addr= IpConvert.longToString( ( (ipaddress & 0xFF000000L) >> 24)
										| ( (ipaddress & 0x00FF0000L) >> 8 )
										| ( (ipaddress & 0x0000FF00L) << 8 )
										| ( (ipaddress & 0x000000FFL) << 24) );
			}
			else
			{
				if(wifi == null)
				{
					Log.e(TAG, "getWifiIp(): wifi is null");
				}
				else
				{
					Log.e(TAG, "getWifiIp(): wifi is not enable");
				}
			}
		}
		else
		{
			Log.e(TAG, "getWifiIp(): paramater context is null");
		}
		Log.d(TAG, "getWifiIp() end");  
		return addr;
	}
	
	/** 
	 * 获取Wifi子网掩码 
	 * @param context
	 * @return 失败返回：null 
	 */
	public static String getWifiMask(Context context)
	{
		Log.d(TAG, "getWifiMask() start");
		String addr = null;
		if(context != null)  
		{
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(manager != null && manager.isWifiEnabled())
			{
				DhcpInfo dhcp = manager.getDhcpInfo();
				long mask = dhcp.netmask;
				addr= IpConvert.longToString( ( (mask & 0xFF000000L) >> 24)
										| ( (mask & 0x00FF0000L) >> 8 )
										| ( (mask & 0x0000FF00L) << 8 )
										| ( (mask & 0x000000FFL) << 24) );
			}
			else
			{
				if(manager == null)
				{
					Log.e(TAG, "getMaskAddress(): mgr is null");
				}
				else
				{
					Log.e(TAG, "getMaskAddress(): mgr is not enable");
				}
			}
		}
		else
		{
			Log.e(TAG, "getMaskAddress(): paramater context is null");
		}
		Log.d(TAG, "getWifiMask() end");
		return addr;
	}
	
	/** 
	 * 获取Wifi广播地址
	 * @param context
	 * @return 失败返回：null
	 */
	public static String getWifiBroadcast(Context context)
	{
		Log.d(TAG, "getWifiBroadcast() start");
		String addr = null;
		if(context != null)  
		{
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(manager != null && manager.isWifiEnabled())
			{
				DhcpInfo dhcp = manager.getDhcpInfo();
				WifiInfo info = manager.getConnectionInfo();
				long mask = dhcp.netmask;
				long ipaddress = info.getIpAddress();
				long netPart = ipaddress & mask;
				// The inverted mask is cut to 32 bits so it holds only host bits; any higher bits
				// left in the long are dropped by the byte masks of the swap.
				long broadcast = netPart | (~mask & 0xFFFFFFFFl);
				
				addr= IpConvert.longToString( ( (broadcast & 0xFF000000L) >> 24)
										| ( (broadcast & 0x00FF0000L) >> 8 )
										| ( (broadcast & 0x0000FF00L) << 8 )
										| ( (broadcast & 0x000000FFL) << 24) );
			}
			else
			{
				if(manager == null)
				{
					Log.e(TAG, "getWifiBroadcast(): mgr is null");
				}
				else
				{
					Log.e(TAG, "getWifiBroadcast(): mgr is not enable");
				}
			}
		}
		else
		{
			Log.e(TAG, "getWifiBroadcast(): paramater context is null");
		}
		Log.d(TAG, "getWifiBroadcast() end addr=" + addr);
		return addr;
	}
	
	/** 
	 * 获取Eth广播地址
	 * @return 失败返回：null
	 */
	public static String getEthBroadcast()
	{
		Log.d(TAG, "getEthBroadcast() start.");
		String addr = null;
		String strIp = Tools.getSystemProperties("dhcp.eth0.ipaddress");
		String strMask = Tools.getSystemProperties("dhcp.eth0.mask");
		if(strIp == null || strIp.length() == 0 || strMask == null || strMask.length() == 0)
		{
			Log.e(TAG, "getEthBroadcast(): eth0 dhcp properties are empty.");
			return addr;
		}
		try
		{
			// Both properties should be dotted literals, which getByName parses without a lookup;
			// a value that cannot be resolved ends in the catch below and gives null.
			InetAddress subMask = InetAddress.getByName(strMask);  
			InetAddress add = InetAddress.getByName(strIp);
			int tempAddress =  getIntAddress(add);
			int subAddress = getIntAddress(subMask);
			int broadCast = (~subAddress ) | (tempAddress & subAddress);
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
			{
				// Unpacking from the lowest byte restores the dotted order, here 192, 168, 1 and
				// 255.
				quads[k] = (byte) ((broadCast >> k * 8) & 0xFF);
			}
			addr = InetAddress.getByAddress(quads).toString();
			if(addr != null && addr.length() > 0)
			{
				addr = addr.substring(addr.indexOf("/") + 1);
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		Log.d(TAG, "getEthBroadcast() end addr="  + addr);
		return addr;
	}
	
	/**
	 * 将地址字节按低位在前的顺序组合为int
	 */
	private static int getIntAddress(InetAddress address)
	{
		int tempAddress;
		byte[] Addrs = address.getAddress();
		tempAddress = Addrs[0] & 0xFF;
		tempAddress |= ((Addrs[1] & 0xFF) << 8);
		tempAddress |= ((Addrs[2] & 0xFF) << 16);
		tempAddress |= ((Addrs[3] & 0xFF) << 24);
		return tempAddress;
	}
	
	
	/**
	 * 判断网络是否连接
	 * @param context
	 * @return true连接，false失败
	 */
	public static boolean getConnectState(Context context)
	{
		Log.d(TAG, "getConnectState() start");
		boolean result = false;
		if(context != null)
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Unlike getConnectivityState, any active network counts here, whatever its state.
			if( manager.getActiveNetworkInfo() != null )
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			Log.e(TAG, "getConnectState(): parameter context is null.");
		}
		Log.d(TAG, "getConnectState() end");
		return result;
	}
}
