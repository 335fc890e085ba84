/*
 * Reads and writes XML through Simple's Persister, creating a new one per call and logging errors
 * instead of throwing.
 */
package com.prilero.androidshared.builder;

import com.prilero.androidshared.utils.MMLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 
 * A builder which builds an instance of a Persister to operate on XML Strings
 */
public class MMXmlBuilder {

	/**
	 * Returns a list of at most one parsed object, which is empty if read yields null, and returns
	 * null instead of a list when parsing fails.
	 */
	public <T> List<T> getEntityForXml(final String xmlDoc, final Class<T> entity) {
		List<T> results = new ArrayList<T>();
		Serializer xmlSerializer = new Persister();

		try {
			T result = xmlSerializer.read(entity, xmlDoc);
			if (result != null) {
				results.add(result);
			}
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
			results = null;
		}
		return results;
	}

	/**
	 * Returns null when serialization fails, and any partly written output is dropped.
	 */
	public <T> String getXmlForEntity(MMIXmlEntity<T> entity) {
		Serializer xmlSerializer = new Persister();
		StringWriter stringWriter = new StringWriter();
		String xmlForEntity = null;
		try {
			xmlSerializer.write(entity, stringWriter);
			xmlForEntity = stringWriter.toString();
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}

		return xmlForEntity;
	}

}
