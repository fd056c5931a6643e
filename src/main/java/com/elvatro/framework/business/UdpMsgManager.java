/*
 * Exchanges device tags over UDP broadcast in one of two mirrored roles. In "DEVICE" mode a
 * periodic thread wraps this device's tag in a UdpMessage and broadcasts it to port 5003. In "APP"
 * mode a listener on port 5003 unpacks each packet and hands the tag to the UdpInfoCallback. Ports
 * and filters all derive from mDeviceType, so the two ends must be started with opposite types.
 */
package com.elvatro.framework.business;

import android.content.Context;
import android.util.Log;

import com.elvatro.framework.thread.CustomThread;
import com.elvatro.framework.udp.data.BytesStream;
import com.elvatro.framework.udp.message.UdpMessage;
import com.elvatro.framework.udp.socket.UdpListenThread;
import com.elvatro.framework.udp.socket.UdpSocket;
import com.elvatro.framework.udp.utility.NetUtility;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpMsgManager {
	
	private static final String TAG = UdpMsgManager.class.getSimpleName();
	
	private CustomThread mSendBroadcastThread = new CustomThread(){
		protected void _execute() {
			//发送UDP广播数据
			_sendDeviceInfo();
		}
	};
	private Context mContext = null;
	private String mDeviceType = "DEVICE"; // DEVICE ｜APP
	private String mDeviceTag = "";
	private UdpInfoCallback mInfoCallback = null;
	private UdpListenThread mUdpReceiver = new UdpListenThread();
	private UdpSocket mUdpSender = new UdpSocket();
	
	/**
	 * Returns false and does nothing for a null context. Any type other than "APP" starts the
	 * sending side, but only "DEVICE" selects the sender port 5003.
	 */
	public boolean start(Context context, UdpInfoCallback callback, String deviceType, String deviceTag){
		Log.d(TAG, "start() start");
		boolean result   = false;
		if(context != null){
			mContext = context;
			mDeviceType = deviceType;
			mDeviceTag  = deviceTag;
			mInfoCallback = callback;
			
			if(mDeviceType.equals("APP")){
				// A packet is decoded only if it carries an address and UdpMessage.unmake accepts
				// it; its body is then read as a tag.
				mUdpReceiver.startThread(10, this._getReceiverPort(), new UdpListenThread.UdpListenThreadCallbck(){
	        		public void onData(DatagramPacket pack){	   
	        			if(pack != null){
							InetAddress ia = pack.getAddress();
							if(ia != null){
								String ip = ia.getHostAddress();
								int port = pack.getPort();
								byte[] data = pack.getData();
								
								UdpMessage msg = new UdpMessage();					
								msg.setIp(ip);
								msg.setPort(port);
								boolean ret = msg.unmake(data);
								if(ret){
									BytesStream stream = new BytesStream(msg.getBody());
									_onData(ip, stream);						
								}
								else{
									Log.e(TAG, "_haveData(): check message failed");
								}
							}
	        			}
	        		}
	        	});
			}else{
				mUdpSender.create();
				// The broadcast period follows MessageDispatch.mSendInterval, 5000 by default.
				mSendBroadcastThread.startThread(MessageDispatch.mSendInterval*1000);
			}
			
			Log.d(TAG, "start() end");
			result  = true;
		}
		return result ;
	}
	
	/**
	 * Can be called in either mode: each thread is stopped only if it is running.
	 */
	public void stop(){
		Log.d(TAG, "start() start");
		if(mUdpSender != null)
			mUdpSender.close();
		
		if(mUdpReceiver.isAlive()){
			mUdpReceiver.stopThread();
		}
		
		if(mSendBroadcastThread.isAlive()){
			mSendBroadcastThread.stopThread();
		}
		Log.d(TAG, "start() end");
	}
	
	/**
	 * The body is the device tag alone. It goes to the address from NetUtility.getWifiBroadcast,
	 * or from getEthBroadcast when that is null or empty, on the sender port.
	 */
	private boolean _sendDeviceInfo() {
		Log.d(TAG, "_sendDeviceInfo() start");
		BytesStream stream = new BytesStream();
		stream.writeString(mDeviceTag);
		byte[] body = stream.getBuffer().getBuffer();
		UdpMessage msg = new UdpMessage();
		String ip = NetUtility.getWifiBroadcast(mContext);
		if(ip == null || ip.length() <= 0)
			ip = NetUtility.getEthBroadcast();
		boolean result = _sendData(ip, this._getSenderPort(), msg.make(this._getSenderFilter(), this._getReceiverFilter(), body));
		Log.d(TAG, "_sendDeviceInfo() end");
		return result;
	}
	
	private void _onData(String ip, BytesStream stream){
		Log.d(TAG, "_onData() start");
		
		if(ip != null && stream != null){
			String deviceTag = stream.readString();
			// Only the APP listener reaches this method, and MessageDispatch supplies a callback
			// in that mode.
			mInfoCallback.deviceTag(deviceTag);
		}
		else{
			Log.d(TAG, "_onData(): ip or stream is null!");
		}
		
		
		Log.d(TAG, "_onData() end");
	}
	
	private boolean _sendData(String ip, int port, byte[] data){
    	boolean result = false;
    	// Rejects a null address or null data and any port outside 1 to 65535; resolve or send
    	// failures also return false instead of throwing.
    	if (ip != null && port > 0 && port <= 65535 && data != null) {
            InetAddress dest_addr;
	    	try {
				dest_addr = InetAddress.getByName(ip);
		    	DatagramPacket pack = new DatagramPacket(data, data.length, dest_addr, port);
		    	if(pack != null){
		    		result = mUdpSender.send(pack);
		    	}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e){
				e.printStackTrace();
				result = false;
			}
    	}
    	else{
    		Log.e(TAG, "_sendData: paramater error");
    	}    		
    	    		    			
		return result;
	}
	
	/**
	 * The ports mirror each other: a DEVICE listens on 5002 and sends to 5003, an APP does the
	 * reverse, so a DEVICE's broadcast lands on the APP listener.
	 */
	private int _getReceiverPort(){
		
		return (this.mDeviceType.equals("DEVICE") ? 5002 : 5003);
	}
	
	private String _getReceiverFilter(){
		
		return (this.mDeviceType.equals("DEVICE") ? "com.elvatro.framework.receiver.app" : "com.elvatro.framework.receiver.isbox");
	}
	
	private int _getSenderPort(){

		return (this.mDeviceType.equals("DEVICE") ? 5003 : 5002);
	}
	
	/**
	 * The filters are swapped the same way and passed to UdpMessage.make as sender, then receiver.
	 */
	private String _getSenderFilter(){
		
		return (this.mDeviceType.equals("DEVICE") ? "com.elvatro.framework.send.isbox" : "com.elvatro.framework.send.app");
	}
}
