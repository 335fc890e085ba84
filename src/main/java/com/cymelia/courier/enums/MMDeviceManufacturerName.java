/*
 * Pairs each constant with a manufacturer name string, in uppercase and lowercase spellings.
 */
package com.cymelia.courier.enums;

public enum MMDeviceManufacturerName {

	HTC_CAPS("HTC"),
	HTC_LOWER("htc");
	
	public String thisValue;
	
	
	MMDeviceManufacturerName(String Value){
		this.thisValue = Value;
	}
}
