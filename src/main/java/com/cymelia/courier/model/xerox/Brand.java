/*
 * Holds one client's settings as public fields: names, flags for the gallery, draft saving and a
 * summary custom field, plus the custom field's details.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

public class Brand implements MMIDomainEntity<Object>
{
	public String client_id;
	public String client_name;
	public String client_short_name;
	public boolean enable_gallery;
	public boolean has_custom_field_on_summary;
	public boolean save_as_draft;
	public String custom_field_type;
	public String custom_field_info;
	public String custom_field_description;
	public boolean is_custom_field_optional;
	/**
	 * Boxed Integer rather than int, so either version can be null when unset.
	 */
	public Integer stylesheet_version;
	public Integer resource_bundle_version;
}
