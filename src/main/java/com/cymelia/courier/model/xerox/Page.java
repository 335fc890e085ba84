/*
 * Models one scanned page: its id, its original file path, its file name and the metadata used to
 * rebuild its image. The metadata starts as a new default object, so it is non-null on a fresh
 * page.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

public class Page implements MMIDomainEntity<Object>
{
	//~ Static fields/initializers ---------------------------------------------
	
	public static final String CORNER_POINTS = "corner_points";
	/**
	 * String keys for page attributes; the brightness, contrast and rotation keys hold the same
	 * strings as those in PageMetaData.
	 */
	public static final String PAGE_POSITION = "pagePosition";
	public static final String BRIGHTNESS = "brightness";
	public static final String CONTRAST = "contrast";
	public static final String ROTATION = "rotation";

	//~ Instance fields --------------------------------------------------------

	public String id;
	public String originalFilePath;
	public String fileName;
	public PageMetaData metaData = new PageMetaData();
}
