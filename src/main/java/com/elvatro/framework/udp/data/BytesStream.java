/*
 * Encodes and decodes primitive values, byte arrays and strings on top of a BytesBuffer, so values
 * written in order are read back in the same order from the front. The readers consume 1 byte for
 * byte and boolean, 4 for int and float, and 8 for long and double, leaving the byte layout to
 * TypeConvert. Byte arrays and strings carry a length prefix written by writeInt. Reads throw
 * BufferUnderflowException when too few bytes remain, whereas writes report failure through a
 * false return.
 */
package com.elvatro.framework.udp.data;

import android.util.Log;

import com.elvatro.framework.udp.utility.TypeConvert;

/**
 * 从byte流里读基础类型的数据
 */
public class BytesStream {
	protected static final String TAG = BytesStream.class.getSimpleName();

	protected static final int DEF_ONE_BYTE_BIT_SIZE = 8;
	
	protected BytesBuffer mBuffer = null;

	public BytesStream(){
		mBuffer = new BytesBuffer();
	}

	public BytesStream(byte[] buffer) {
		if (buffer != null){
			mBuffer = new BytesBuffer();
			// Wraps the given array directly, so the stream reads the caller's bytes without
			// copying.
			mBuffer.setBuffer(buffer);
		}
	}
	
	public BytesStream(BytesStream stream){
		if (stream != null){
			// Copies the other stream's pending bytes, so reading from this stream leaves the
			// original unchanged.
			mBuffer = new BytesBuffer(stream.mBuffer);
		}else {
			Log.w(TAG, "BytesStream(): parameter stream is null.");
			
			// A null source yields an empty buffer rather than a null one.
			mBuffer = new BytesBuffer(null);
		}
	}

	public BytesBuffer getBuffer() {
		return mBuffer;
	}

	public void setBuffer(BytesBuffer buffer) {
		this.mBuffer = buffer;
	}

	public byte readByte() throws java.nio.BufferUnderflowException {
		final int length = 1;
		
		// read(1) returns null when the buffer is empty, and that becomes the underflow below.
		byte[] data = mBuffer.read(length);

		if (data == null || data.length != length){
			Log.e(TAG, "readByte(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		
		return data[0];
	}
	
	public int readInt() throws java.nio.BufferUnderflowException{
		final int length = 4;
		
		// A short buffer makes read return null without consuming anything, so a failed readInt
		// leaves the remaining bytes in place.
		byte[] data = mBuffer.read(length);
		
		if (data == null){
			Log.e(TAG, "readInt(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		else {
			try {
				return TypeConvert.bytesToInt(data);
			} catch (java.nio.BufferUnderflowException e) {
				e.printStackTrace();
				
				throw e;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				
				// Conversion errors are rethrown as underflow, so callers see a single exception
				// type.
				throw new java.nio.BufferUnderflowException();
			}
		}
	}
	
	public long readLong() throws java.nio.BufferUnderflowException{
		final int length = 8;
		
		byte[] data = mBuffer.read(length);
		
		if (data == null){
			Log.e(TAG, "readLong(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		else {
			try {
				return TypeConvert.bytesToLong(data);
			} catch (java.nio.BufferUnderflowException e) {
				e.printStackTrace();
				
				throw e;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				
				throw new java.nio.BufferUnderflowException();
			}
		}
	}
	
	public boolean readBoolean() throws java.nio.BufferUnderflowException{
		boolean value = false;
		
		final int length = 1; 
		
		byte[] data = mBuffer.read(length);
		
		if (data == null || data.length != length){
			Log.e(TAG, "readBoolean(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		
		// Any nonzero byte reads as true, for example 0x02, while writeBoolean only ever writes 1
		// or 0.
		if (data[0] != 0){
			value = true;
		}
		
		return value;
	}
	
	public float readFloat() throws java.nio.BufferUnderflowException{
		final int length = 4;
		
		byte[] data = mBuffer.read(length);
		
		if (data == null){
			Log.e(TAG, "readFloat(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		else{
			try {
				return TypeConvert.bytesToFloat(data);
			} catch (java.nio.BufferUnderflowException e) {
				e.printStackTrace();
				
				throw new java.nio.BufferUnderflowException();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				
				throw new java.nio.BufferUnderflowException();
			}
		}
	}
	
	public byte[] readBytes() throws java.nio.BufferUnderflowException{
		try {
			// Reads the 4-byte length prefix and then that many bytes; for example, prefix 3
			// followed by 'a', 'b', 'c' returns those three bytes. A prefix of 0, a negative
			// prefix or one larger than the remaining bytes makes read return null instead of
			// throwing, and the prefix is consumed in every case.
			int size = readInt();
			
			return mBuffer.read(size);
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
			
			throw e;
		}
	}

	public String readString() throws java.nio.BufferUnderflowException{
		try {
			String value = null;
			
			byte[] data = readBytes();
			
			if (data != null){
				// Decodes with the platform default charset, matching getBytes in writeString; a
				// null from readBytes, which is how an empty string arrives, gives null.
				value = new String(data);
			}
			
			return value;
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
			
			throw e;
		}
	}
	
	public double readDouble() throws java.nio.BufferUnderflowException {
		final int length = 8;
		
		byte[] data = mBuffer.read(length);
		
		if (data == null){
			Log.e(TAG, "readDouble(): data is null.");
			
			throw new java.nio.BufferUnderflowException();
		}
		else {
			try {
				return TypeConvert.bytesToDouble(data);
			} catch (java.nio.BufferUnderflowException e) {
				e.printStackTrace();
				
				throw new java.nio.BufferUnderflowException();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				
				throw new java.nio.BufferUnderflowException();
			}
		}
	}
	
	public boolean writeByte(byte data){
		boolean result = false;
		final int length = 1;
		
		byte[] value = new byte[length];
		value[0] = data;
		
		// write returns the buffer's new total length, which is at least the bytes just added, so
		// this test succeeds for every non-empty append.
		if (mBuffer.write(value) >= length){
			result = true;
		}
		
		return result;
	}
	
	public boolean writeInt(int data){
		boolean result = false;
		
		try {
			byte[] value = TypeConvert.intToBytes(data);
			
			if (mBuffer.write(value) >= value.length){
				result = true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (java.nio.BufferOverflowException e) {
			e.printStackTrace();
		} catch (java.nio.ReadOnlyBufferException e) {
			e.printStackTrace();
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean writeLong(long data){
		boolean result = false;
		
		try {
			byte[] value = TypeConvert.longToBytes(data);
			
			if (mBuffer.write(value) >= value.length){
				result = true;
			}
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (java.nio.BufferOverflowException e) {
			e.printStackTrace();
		} catch (java.nio.ReadOnlyBufferException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean writeBoolean(boolean data){
		byte[] value = new byte[1]; 
		
		boolean result = false;
		
		if (data){
			value[0] = 1;
		}else {
			value[0] = 0;
		}
		
		if (mBuffer.write(value) >= value.length){
			result = true;
		}
		
		return result;
	}
	
	public boolean writeFloat(float data){
		boolean result = false;
		
		try {
			byte[] value = TypeConvert.floatToBytes(data);
			
			if (mBuffer.write(value) >= value.length){
				result = true;
			}
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public boolean writeBytes(byte[] data){
		boolean result = false;
		
		if (data != null && data.length > 0){
			// Writes the length prefix first; if that fails, the data itself is not written.
			if (writeInt(data.length)){
				if (mBuffer.write(data) >= data.length){
					result = true;
				}
			}
		}else {
			// Null or empty data is encoded as a lone zero prefix; the write below only logs a
			// warning and adds nothing.
			if (writeInt(0)){
				mBuffer.write(data);
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean writeString(String data){
		boolean result = false;
		
		if (data != null && data.length() > 0){
			// Empty strings take the null path below, so both null and "" are written as a zero
			// length and read back as null.
			result = writeBytes(data.getBytes());
		}else {
			Log.e(TAG, "writeString(): parameter data is null.");
			
			result = writeBytes(null);
		}
		
		return result;
	}
	
	public boolean writeDouble(Double data){
		boolean result = false;
		
		try {
			byte[] value = TypeConvert.doubleToBytes(data);
			
			if (mBuffer.write(value) >= value.length){
				result = true;
			}
		} catch (java.nio.BufferUnderflowException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
