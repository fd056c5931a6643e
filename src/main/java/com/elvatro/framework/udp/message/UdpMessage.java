package com.elvatro.framework.udp.message;

import android.util.Log;

import com.elvatro.framework.udp.data.BytesStream;

/**
 * 
 * UDP消息: [int 帧头][string 发送方过滤][string 接收方过滤][bytes 消息体], written with BytesStream.
 * Every part carries its own length, so bytes after the frame (the rest of a receive buffer) are
 * ignored.
 * 
 */
public class UdpMessage
{
	private static final String TAG = UdpMessage.class.getSimpleName();

	/** 帧头 */
	private static final int HEADER = 0x55444D47;

	private String mIp = null;
	private int mPort = 0;
	private byte[] mBody = null;

	public void setIp(String ip)
	{
		mIp = ip;
	}

	public void setPort(int port)
	{
		mPort = port;
	}

	public byte[] getBody()
	{
		return mBody;
	}

	/**
	 * 组装消息
	 * @return 整帧数据
	 */
	public byte[] make(String senderFilter, String receiverFilter, byte[] body)
	{
		Log.d(TAG, "make() start");
		BytesStream stream = new BytesStream();
		stream.writeInt(HEADER);
		stream.writeString(senderFilter);
		stream.writeString(receiverFilter);
		stream.writeBytes(body);
		Log.d(TAG, "make() end");
		return stream.getBuffer().getBuffer();
	}

	/**
	 * 解析消息
	 * @return false when the data is not a whole frame with both filters and a body
	 */
	public boolean unmake(byte[] data)
	{
		Log.d(TAG, "unmake() start");
		boolean result = false;
		if (data != null)
		{
			try
			{
				BytesStream stream = new BytesStream(data);
				if (stream.readInt() == HEADER)
				{
					String sender = stream.readString();
					String receiver = stream.readString();
					byte[] body = stream.readBytes();
					if (sender != null && receiver != null && body != null)
					{
						mBody = body;
						result = true;
					}
				}
			}
			catch (java.nio.BufferUnderflowException e)
			{
				Log.e(TAG, "unmake(): data is too short from " + mIp + ":" + mPort);
			}
		}
		Log.d(TAG, "unmake() end");
		return result;
	}
}
