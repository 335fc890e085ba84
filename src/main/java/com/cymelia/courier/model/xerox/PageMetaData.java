package com.cymelia.courier.model.xerox;

import com.cymelia.courier.imageprocess.Bounds;

/**
 * Meta data required to construct the image arrived from file using the corner points.
 * Each of these Meta data might required for the image to be converted from the file
 * uniquely from the original set.
 * 
 *
 */
public class PageMetaData 
{
	//~ Static fields/initializers ---------------------------------------------
	public static final String BRIGHTNESS = "brightness";
	public static final String CONTRAST = "contrast";
	public static final String ROTATION = "rotation";
	//~ Instance fields --------------------------------------------------------

	public Bounds bounds;
	/**
	 * Null until corner points are set; code reading them must allow for that.
	 */
	public float[] cornerPoints;
	/**
	 * Rotation is kept apart from the corner points, so both are needed to rebuild the page image.
	 */
	public int rotation;
	/**
	 * Brightness and contrast default to the midpoint 0.5, taken as unchanged settings.
	 */
	public float brightness = 0.5f;
	public float contrast = 0.5f;
}
