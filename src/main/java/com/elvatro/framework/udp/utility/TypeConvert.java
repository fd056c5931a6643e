package com.elvatro.framework.udp.utility;

import java.nio.ByteBuffer;

/**
 * 
 * 基础类型与byte数组互转 (big-endian, the ByteBuffer default)
 * 
 */
public class TypeConvert
{
	/**
	 * Reads the first 4 bytes. Fewer than 4 throws BufferUnderflowException, null throws
	 * IllegalArgumentException.
	 */
	public static int bytesToInt(byte[] data)
	{
		return _wrap(data).getInt();
	}

	public static long bytesToLong(byte[] data)
	{
		return _wrap(data).getLong();
	}

	public static float bytesToFloat(byte[] data)
	{
		return _wrap(data).getFloat();
	}

	public static double bytesToDouble(byte[] data)
	{
		return _wrap(data).getDouble();
	}

	public static byte[] intToBytes(int data)
	{
		return ByteBuffer.allocate(4).putInt(data).array();
	}

	public static byte[] longToBytes(long data)
	{
		return ByteBuffer.allocate(8).putLong(data).array();
	}

	public static byte[] floatToBytes(float data)
	{
		return ByteBuffer.allocate(4).putFloat(data).array();
	}

	public static byte[] doubleToBytes(double data)
	{
		return ByteBuffer.allocate(8).putDouble(data).array();
	}

	private static ByteBuffer _wrap(byte[] data)
	{
		if (data == null)
		{
			throw new IllegalArgumentException("data is null");
		}
		return ByteBuffer.wrap(data);
	}
}
