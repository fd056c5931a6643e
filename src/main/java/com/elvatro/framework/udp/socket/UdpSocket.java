/*
 * Wraps one DatagramSocket for creating, sending, blocking receives and closing. Each create call
 * replaces the held socket, or sets it to null on failure, and send and receive check it before
 * use. send and receive lock the instance but close does not, so close can run while a receive is
 * blocked and end it.
 */
package com.elvatro.framework.udp.socket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * 
 * UDP套接口
 * 
 */
public class UdpSocket
{
	private static final String TAG = UdpSocket.class.getSimpleName();
	
	/**默认接收数据包大小*/
	private static final int DEF_BUFFER_SIZE = 4 * 1024;
	
	/**UDP套接口*/
	private DatagramSocket mSocket = null;
	
	/**
	 * 构造函数
	 */
	public UdpSocket()
	{
		Log.d(TAG, "UdpSocket() start");
		Log.d(TAG, "UdpSocket() end");
	}
	
	/**
	 * 创建UDP套接口
	 * @return true成功,false失败
	 */
	public boolean create()
	{
		Log.d(TAG, "create() start");
		boolean result = false;
		try
		{
			// With no port given, the socket binds to a free local port chosen by the system.
			mSocket = new DatagramSocket();
			result = true;
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			mSocket = null;
			result = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mSocket = null;
			result = false;
		}
		Log.d(TAG, "create() end");
		return result;
	}
	
	/**
	 * 创建UDP套接口
	 * @param port UDP端口
	 * @return true成功,false失败
	 */
	public boolean create(int port)
	{
		Log.d(TAG, "create() start");
		boolean result = false;
		try
		{
			// Binding can fail, for example when the port is already in use; the error is only
			// logged and reported as false.
			mSocket = new DatagramSocket(port);
			result = true;
		}
		catch(SocketException e)
		{
			Log.d(TAG, "create():" + e.getMessage());
			mSocket = null;
			result = false;
		}
		catch(Exception e)
		{
			Log.d(TAG, "create():" + e.getMessage());
			mSocket = null;
			result = false;
		}
		Log.d(TAG, "create() end");
		return result;
	}
	
	/**
	 * 关闭UDP套接口
	 */
	public void close()
	{
		Log.d(TAG, "close() start");
		try
		{
			if(mSocket != null)
			{
				if(!mSocket.isClosed())
				{
					mSocket.close();
					mSocket = null;
				}
				else
				{
					Log.w(TAG, "close(): socket is closed.");
				}
			}
			else
			{
				Log.e(TAG, "close(): socket is null.");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Clearing the reference on every path means later send calls return false instead of
		// using a closed socket.
		mSocket = null;
		Log.d(TAG, "close() end");
	}
	
	/**
	 * UDP发送数据包
	 * @param data 要发送的数据包
	 * @return 是否发送成功
	 */
	public synchronized boolean send(DatagramPacket data)
	{
		boolean result = false;
		if(mSocket != null)
		{
			try
			{
				mSocket.send(data);
				result = true;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				result = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result = false;
			}
		}
		else
		{
			Log.e(TAG, "send(): socket is null");
		}
		return result;
	}
	
	/**
	 * 阻塞接收UDP数据包
	 * @return 返回接收到的UDP数据包
	 */
	public synchronized DatagramPacket receive()
	{
		// A fresh 4 KB buffer is made on each call; a longer datagram is cut to this size, and the
		// packet's length is set to the number of bytes actually received.
		byte[] buffer = new byte[DEF_BUFFER_SIZE];
		DatagramPacket data = new DatagramPacket(buffer, buffer.length);
		if(mSocket != null && !mSocket.isClosed())
		{
			try
			{
				mSocket.receive(data);
			}
			catch(IOException e)
			{
				Log.d(TAG, "receive():" + e.getMessage());
				// Null tells the caller the read failed, including when close ends a blocked read.
				data = null;
			}
			catch(Exception e)
			{
				Log.d(TAG, "receive():" + e.getMessage());
				data = null;
			}
		}
		else
		{
			Log.e(TAG, "receive(): socket is null");
		}
		return data;
	}
}
