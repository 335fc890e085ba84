/*
 * Recipient record: display names, contact and confirmation details, support text, and whitelist
 * and delete flags held as booleans, unlike the string flags elsewhere.
 */
package com.cymelia.courier.model.server;

public class SingleSearchResult
{
	public String id;
	public String friendly_name_1;
	public String friendly_name_2;
	public String physical_address;
	public String recipient_id;
	public String whitelist_email;
	public boolean is_whitelist;
	public boolean deletesentitem;
	public String email;
	public String office;
	public String fax;
	public String confirmation_url;
	public String confirmation_email;
	public String confirmation_phone_number;
	public String support_text;

}
