/*
 * Job reply where every field, even counts such as number_of_files, is kept as a string.
 */
package com.cymelia.courier.model.server;

public class JobCreatedResponse {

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
