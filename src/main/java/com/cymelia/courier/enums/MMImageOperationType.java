/*
 * Maps each image operation mode to a numeric string code held in thisValue.
 */
package com.cymelia.courier.enums;

public enum MMImageOperationType {
	NORMAL("0"),
	EDITMODE("1"),
	RETAKEMODE("2");

	
	public String thisValue;
	
	private MMImageOperationType(String color) {
		this.thisValue = color;
	}
}
