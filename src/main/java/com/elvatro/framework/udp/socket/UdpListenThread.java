/*
 * Receives UDP datagrams on one port on a background thread and passes each one to a callback.
 * startThread binds a UdpSocket, stores the callback and starts the thread; run then loops on a
 * blocking receive, delivers non-null packets and sleeps mTime milliseconds between reads when
 * that is positive. stopThread clears the flag and closes the socket, which ends a pending receive
 * so the loop can see the flag and stop.
 */
package com.elvatro.framework.udp.socket;

import android.util.Log;

import java.net.DatagramPacket;

/**
 * 
 * UDP监听线程，通过指定端口接收数据包
 * 
 */
public class UdpListenThread extends Thread
{
	private static final String TAG = UdpListenThread.class.getSimpleName();
	
	/**线程暂停/执行标志*/
	private volatile boolean mFlag = false;
	
	/**线程循环周期*/
	private long mTime = 0;
	
	/**UDP套接口*/
	private UdpSocket mSocket = new UdpSocket();
	/**Udp包接收后回调函数*/
	private UdpListenThreadCallbck mCallback = null;
	
	/**
	 * 接口：UDP包接收后回调函数
	 */
	public interface UdpListenThreadCallbck
	{
		/**
		 * UDP包接收后回调函数
		 * @param data　接收到的UDP包
		 */
		void onData(DatagramPacket data);
	}
	
	/**
	 * 
	 * @param time　线程循环周期(毫秒)
	 * @param port　UDP端口
	 * @param callback　Udp包接收后回调函数
	 * @return true启动成功,false启动失败
	 */
	public boolean startThread(int time, int port, UdpListenThreadCallbck callback)
	{
		Log.d(TAG, "startThread() start");
		boolean result = false;
		try
		{
			mFlag = true;
			mTime = time;
			result = mSocket.create(port);
			// A failed bind leaves the flag false, but the thread is still started below; run then
			// sees the false flag and returns at once.
			mFlag = result;
			mCallback = callback;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mFlag = false;
			result = false;
		}
		super.start();
		Log.d(TAG, "startThread() end");
		return result;
	}
	
	/**
	 * 停止线程
	 */
	public void stopThread()
	{
		Log.d(TAG, "stopThread() start");
		try
		{
			mFlag = false;
			// Closing the socket makes a receive blocked in run fail, and UdpSocket.receive then
			// returns null, so run logs it and rechecks the flag.
			mSocket.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mFlag = false;
		}
		Log.d(TAG, "stopThread() end");
	}
	
	/**
	 * 
	 * @see Thread#run()
	 */
	@Override
	public void run()
	{
		Log.d(TAG, "run() start");
		try
		{
			while(mFlag)
			{
				DatagramPacket data = mSocket.receive();
				if(data != null)
				{
					if(mCallback != null)
					{
						try
						{
							// Catching here keeps one failing callback from ending the listening
							// loop.
							mCallback.onData(data);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Log.e(TAG, "run(): mCallback is null!");
					}
				}
				else
				{
					Log.e(TAG, "run(): data is null!");
				}
				if(mTime > 0)
				{
					sleep(mTime);
				}
			}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			mFlag = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mFlag = false;
		}
		Log.d(TAG, "run() end");
	}
}
