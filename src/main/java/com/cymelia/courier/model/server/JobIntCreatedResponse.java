/*
 * Another job reply with the same nine public string fields as JobCreatedResponse.
 */
package com.cymelia.courier.model.server;

public class JobIntCreatedResponse {

	public String status;
	public String all_images_received;
	public String sender_name;
	public String sender_email;
	public String sender_phone;
	public String number_of_files;
	public String id;
	public String recipient_id;
	public String document_type_id;

}
