/*
 * Keeps bytes in one array that grows on write and shrinks from the front on read, giving
 * first-in, first-out order, and each change reallocates and copies. Null, not an empty array,
 * marks an empty buffer. The copy constructor duplicates the source bytes.
 */
package com.elvatro.framework.udp.data;

import android.util.Log;

/**
 * 结构类似String,增加write和read方法，支持编码和读取
 */
public class BytesBuffer {
	protected static final String TAG = BytesBuffer.class.getSimpleName();

	private byte[] mBuffer = null;

	public BytesBuffer(){

	}

	public BytesBuffer(BytesBuffer buffer) {
		if (buffer != null){
			mBuffer = _copyBytesBuffer(buffer.mBuffer);
		}else {
			Log.w(TAG, "BytesBuffer(): parameter buffer is null.");
		}
	}

	public byte[] getBuffer() {
		return mBuffer;
	}

	/**
	 * Stores the given array itself, not a copy.
	 */
	public void setBuffer(byte[] buffer) {
		this.mBuffer = buffer;
	}

	public int write(byte[] data) {
		int size = 0;
		if (data != null && data.length > 0){
			if (mBuffer != null){
				byte[] tmp = mBuffer;
				// For example, 3 buffered bytes plus 2 new ones give a 5-byte array and a return
				// of 5, which is the new total length rather than the count written.
				size = tmp.length + data.length;
				mBuffer = new byte[size];

				System.arraycopy(tmp, 0, mBuffer, 0, tmp.length);
				System.arraycopy(data, 0, mBuffer, tmp.length, data.length);
			}else{
				size = data.length;
				mBuffer = new byte[size];

				System.arraycopy(data, 0, mBuffer, 0, size);
			}
		}else {
			Log.w(TAG, "write(): parameter data is null.");
		}

		// Returns 0 for null or empty data and leaves the buffer unchanged.
		return size;
	}

	public byte[] read(int size) {
		byte[] data = null;

		// Returns null and consumes nothing unless size is between 1 and the buffered length; with
		// 5 bytes buffered, read(2) returns the first two and leaves three.
		if (size > 0 && mBuffer != null && mBuffer.length >= size){
			byte[] tmp = mBuffer;
			data = new byte[size];

			System.arraycopy(tmp, 0, data, 0, size);

			if (size == tmp.length){
				mBuffer = null;
			}else{
				mBuffer = new byte[(tmp.length - size)];
				System.arraycopy(tmp, size, mBuffer, 0, (tmp.length - size));
			}
		}else {
			if (mBuffer == null){
				Log.w(TAG, "read(): mBuffer is null.");
			}else if (mBuffer.length < size){
				Log.w(TAG, "read(): mBuffer.length is smaller then size.");
			}

			if (size <= 0){
				Log.w(TAG, "read(): size is smaller then 0.");
			}
		}

		return data;
	}
	
	private byte[] _copyBytesBuffer(byte[] src){
		byte[] dest = null;
		
		if (src != null){
			int size = src.length;
			dest = new byte[size];
			
			for (int i=0; i<size; i++){
				dest[i] = src[i];
			}
			
			return dest;
		}else {
			Log.w(TAG, "_copyBytesBuffer(): parameter src is null.");
		}
		
		return dest;
	}
}
