package com.cymelia.courier.model.xerox;

/**
 * Object to keep document type related data
 * 
 */
public class DocumentType
{
	public String id;

	public String name;

	/**
	 * Text shown when editing this type.
	 */
	public String editText;
}
