package com.elvatro.framework.udp.socket;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 心跳检测线程
 * 
 */
public abstract class HeartbeatThread extends Thread
{
	protected static final String TAG = "HeartbeatThread";
	
	/**线程暂停/执行标志 true:执行，false:暂停*/
	private volatile boolean mFlag = false; //Thread flag for stop/start thread.
	
	/**A IP List that will be maintain  */
	protected Map<String, Integer> mHeartbeatCntMap = new ConcurrentHashMap<String, Integer>();
	
	/**IP address life time counter.*/
	protected int mHeartbeatMax = 10;
	
	/**The interval between heartbeat check.*/
	protected int mHeartbeatInterval = 10 * 1000;
	
	/**
	 * 连续检测mMax此循环无回应即超时
	 * 
	 * @param max 无回应超时次数
	 * @param interval 检测频率（毫秒）
	 */
	public void startThread(int max, int interval)
	{
		Log.d(TAG, "HeartbeatThread() start.");
		
		mHeartbeatInterval = interval;
		mHeartbeatMax = max;
		mFlag = true;
		// The settings are assigned before start so run sees them. A Thread starts only once, so a
		// second call throws IllegalThreadStateException.
		super.start();
		
		Log.d(TAG, "HeartbeatThread() end.");
	}
	
	/**
	 * 停止线程
	 */
	public void stopThread()
	{
		Log.d(TAG, "stopThread() start.");
		// This only clears the flag, so the loop ends after the current sleep and can take up to
		// one interval to stop.
		mFlag = false;
		Log.d(TAG, "stopThread() end.");
	}
	
	/**
	 * 
	 * @see Thread#run()
	 */
	public void run()
	{
		Log.d(TAG, "run() start");
		try
		{
			// Each pass ages every tracked IP by one. An IP whose count then exceeds mHeartbeatMax
			// is reported once through _timeout and dropped; the rest get _heartbeat. With max 3,
			// an IP that is never reset times out on the fourth pass.
			while(mFlag)
			{
				//Heartbeat check
				List<String> timeoutList = new ArrayList<String>();
				Set<String> set = mHeartbeatCntMap.keySet();
				Iterator<String> it = set.iterator();
				String key;
				Integer cnt;
				while(it.hasNext())
				{
					key = it.next();
					cnt = mHeartbeatCntMap.get(key);
					if(cnt == null)
					{
						continue;
					}
					cnt += 1;
					if(cnt > mHeartbeatMax)
					{
						_timeout(key);
						// Removal waits until after the loop.
						timeoutList.add(key);
					}
					else
					{
						// Replacing the value of an existing key does not change the map's
						// structure, so the iterator stays valid.
						mHeartbeatCntMap.put(key, cnt);
						_heartbeat(key);
					}
				}
				
				//Remove the ip which is timeout.
				for(int i = 0; i < timeoutList.size(); i ++)
				{
					mHeartbeatCntMap.remove(timeoutList.get(i));
				}
				
				
				//Yield Thread.
				if(mHeartbeatInterval > 0)
				{
					// An interval of zero or less runs passes back to back with no pause.
					sleep(mHeartbeatInterval);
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
	
	protected abstract void _heartbeat(String ip);
	protected abstract void _timeout(String ip);
	
	

	/**
	 * Add a IP.
	 * @param ip
	 */
	public void add(String ip)
	{
		Log.d(TAG, "add() start");
		// A count of zero gives the IP the full mHeartbeatMax passes before it times out.
		mHeartbeatCntMap.put(ip, 0);
		Log.d(TAG, "add() end");
	}
	
	/**
	 * Remove a IP
	 * @param ip
	 */
	public void remove(String ip)
	{
		Log.d(TAG, "remove() start");
		mHeartbeatCntMap.remove(ip);
		Log.d(TAG, "remove() end");
	}
	
	/**
	 * Get IP list.
	 * @return IP list.
	 */
	public List<String> getValue()
	{
		Log.d(TAG, "remove() start");
		List<String> ipList = new ArrayList<String>();
		Set<String> set = mHeartbeatCntMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext())
		{
			ipList.add(it.next());
		}
		Log.d(TAG, "remove() end");
		return ipList;
	}
	
	/**
	 * Remove all IP.
	 */
	public void removeAll()
	{
		Log.d(TAG, "removeAll() start");
		mHeartbeatCntMap.clear();
		Log.d(TAG, "removeAll() end");
	}
	
	/**
	 * Reset a IP
	 * @param ip
	 */
	public void reset(String ip)
	{
		Log.d(TAG, "reset() start");
		// Setting the count back to zero restarts that IP's full timeout window.
		mHeartbeatCntMap.put(ip, 0);
		Log.d(TAG, "reset() end");
	}
	
	
}
