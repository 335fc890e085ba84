/*
 * Job reply with the same nine string fields as JobCreatedResponse, plus an explicit no-argument
 * constructor.
 */
package com.cymelia.courier.model.server;

public class JobInitResponse {

	public JobInitResponse() {
	}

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
