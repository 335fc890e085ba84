/*
 * Client branding record: names and id, stylesheet and resource bundle versions as nullable
 * Integers, and flags and text for an optional custom summary field.
 */
package com.cymelia.courier.model.server;

public class SingleBrandSearchResult {
	public String client_name;
	public String client_id;
	public String client_short_name;
	public Integer stylesheet_version;
	public Integer resource_bundle_version;
	public boolean has_custom_field_on_summary;
	public String custom_field_info;
	public String custom_field_type;
	public String custom_field_description;
	public boolean is_custom_field_optional;
	public boolean enable_gallery;
	public boolean save_as_draft;
}
