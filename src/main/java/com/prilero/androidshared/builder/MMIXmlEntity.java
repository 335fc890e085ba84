package com.prilero.androidshared.builder;

/**
 * Marks the classes that MMXmlBuilder.getXmlForEntity accepts. T is not used here.
 */
public interface MMIXmlEntity<T> {
	
	// Marker interface, nothing to implement.
}
