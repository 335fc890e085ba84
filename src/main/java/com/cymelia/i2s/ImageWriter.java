/*
 * Callback exposing an image reference that starts out as null.
 */
package com.cymelia.i2s;

public class ImageWriter extends Callback {
	private Object image = null;
	private Object data = null;

	public Object getImage() {
		return image;
	}
}
