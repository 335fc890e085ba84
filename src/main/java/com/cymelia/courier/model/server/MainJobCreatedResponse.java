/*
 * Main job reply with id, recipient id, sender name and email.
 */
package com.cymelia.courier.model.server;

public class MainJobCreatedResponse {

	public String id;
	public String recipient_id;
	public String sender_name;
	public String sender_email;
	
}
