/*
 * Callback holding an image object given at construction, data unset.
 */
package com.cymelia.i2s;

public class ImageReader extends Callback {
	private final Object image;
	private Object data;

	public ImageReader(Object image) {
		this.image = image;
		data = null;
	}
}
