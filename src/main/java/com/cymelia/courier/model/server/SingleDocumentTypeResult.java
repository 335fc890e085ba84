/*
 * Document type record; flag-like fields such as is_color are held as strings, not booleans.
 */
package com.cymelia.courier.model.server;

public class SingleDocumentTypeResult {
	public String id;
	public String name;
	public String description;
	public String is_color;
	public String has_additional_info;
	public String is_additional_info_optional;
	public String info;
	public String info_type;
	public String edit_text;
}
