/*
 * Upload reply holding a status string and a job id.
 */
package com.cymelia.courier.model.server;

public class ImageUploadResponse {

	public String status;
	public String job_id;

	public ImageUploadResponse() {
	}
}
