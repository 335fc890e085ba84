/*
 * Wraps a byte array, or a slice of it, as an i2s I/O source. Every constructor records the array,
 * offset and length, then asks the native side to set up its I/O block on the handle that Callback
 * has already created.
 */
package com.cymelia.i2s;

/** Base for wrapping Java I/O using a byte array as a source.
 */
public class ByteArrayIO extends AbstractIO
{
	/**
	 * The array is stored, not copied, so later changes by the caller are visible through
	 * getByteArray.
	 */
	private byte data[];
	private int offset, length;

	/** Constructs a new ByteArrayIO instance using the byte array.
	 * @param array Byte array to be wrapped.
	 */
	public ByteArrayIO(byte array[])
	{
		data = array;
		length = array.length;
		offset = 0;
		// The handle already exists here, because Callback's field initializer runs before this
		// constructor body.
		createXEngIOBlock(getHandle());
	}

	/** Constructs a new ByteArrayIO instance using the specified byte array.
	 * @param array Byte array to be wrapped.
	 * @param offset Offset into the array.
	 * @param length Length from the offset to operate on.
	 */
	public ByteArrayIO(byte array[], int offset, int length)
	{
		data = array;
		this.length = length;
		this.offset = offset;
		createXEngIOBlock(getHandle());
	}

	/** Constructs an empty ByteArrayIO instance.
	 */
	public ByteArrayIO()
	{
		data = null;
		length = 0;
		offset = 0;
		// The empty form has a null array and zero length and offset.
		createXEngIOBlock(getHandle());
	}
	
	/** Returns the byte array associated with this instance.
	 * @return Returns the array.
	 */
	public byte[] getByteArray()
	{
		return data;
	}
	
	/** Returns the offset into the byte array.
	 * @return Returns the offset.
	 */
	public int getOffset()
	{
		return offset;
	}
	
	/** Returns the number of bytes being wrapped.
	 * @return Returns the length.
	 */
	public int getLength()
	{
		return length;
	}
	
	private native void createXEngIOBlock(long handle);
}
