package com.cymelia.courier.model.xerox;

/**
 * Consider this as a class which determines whether
 * the NSData image should be created from file or byte array
 *
 */
public class ImageDataType {

	//Whether to create NSData file from filePath or not
	public static final String IMAGE_FILE_PATH = "imageFilePath";

	//Whether to create NSData file from byte array or not
	public static final String IMAGE_BYTE_ARRAY = "imageByteArray";
}
