/*
 * Forwards position, read and write requests on a data source to the native layer, identifying the
 * source by the handle created in Callback. Each public method simply passes getHandle() along
 * with its arguments to a private native counterpart and returns the native result unchanged.
 */
package com.cymelia.i2s;

import java.io.IOException;

/** Abstract base for wrapping Java I/O API's. <p>
 * Read, write and seek operations are forwarded to the native layer through the handle of
 * this callback.
 * @see ByteArrayIO
 */
public abstract class AbstractIO extends Callback
{
	/** Possible enumerants for seeking operations. */
	public enum Seek
	{
		/**
		 * The declaration order matches the numeric codes that seek sends to the native layer: SET
		 * 0, CURRENT 1, END 2.
		 */
		SET, CURRENT, END
	};

	/** Returns the URL of the underlying data.
	 * @return Returns the URL.
	 */
	public String getURL()
	{
		// Asks the native side for the URL it associates with this handle.
		return getURL(getHandle());
	}

	/** Perform a seeking operation into the data.
	 * @param amount Amount to seek.
	 * @param mode Seek mode (relative to a marker)
	 * @return Returns the value reported by the native seek.
	 * @throws IOException This method will throw an IOException on errors.
	 */
	public long seek(long amount, Seek mode) throws IOException
	{
		// Converts the enum into the integer mode the native seek expects; for example, seek(-10,
		// Seek.END) becomes seek(handle, -10, 2).
		int m = 0;
		switch (mode)
		{
		case SET:
			m = 0;
			break;
		case CURRENT:
			m = 1;
			break;
		case END:
			m = 2;
			break;
		}
		return seek(getHandle(), amount, m);
	}

	/** Perform a read operation of the data.
	 * @param buffer Buffer to store the information read.
	 * @param offset Offset within the buffer to start storing data.
	 * @param length Maximum amount of data to be read.
	 * @return Returns the total number of bytes actually read.
	 * @throws IOException This method will throw an IOException on errors.
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		// Both the read and write calls pass the caller's buffer, offset and length through
		// untouched, so range checking is left to the native side.
		return read(getHandle(), buffer, offset, length);
	}

	/** Perform a write operation to the data.
	 * @param buffer Buffer containing the data to be sent.
	 * @param offset Offset into the buffer where information is present.
	 * @param length Maximum number of bytes to write.
	 * @return Returns the total number of bytes actually written.
	 * @throws IOException This method will throw an IOException on errors.
	 */
	public int write(byte[] buffer, int offset, int length) throws IOException
	{
		return write(getHandle(), buffer, offset, length);
	}

	/**
	 * These natives work on the handle that Callback allocates, so they are valid only while that
	 * handle exists.
	 */
	private native String getURL(long handle);

	private native long seek(long handle, long amount, int mode)
			throws IOException;

	private native int read(long handle, byte[] buffer, int offset, int length)
			throws IOException;

	private native int write(long handle, byte[] buffer, int offset, int length)
			throws IOException;
}
