/*
 * Maps the black-and-white and color formats to the strings "false" and "true".
 */
package com.cymelia.courier.enums;

public enum MMImageFormat {
	BLACKANDWHITE("false"),
	COLOR("true");
	
	public String thisValue;
	
	private MMImageFormat(String color) {
		this.thisValue = color;
	}
}
