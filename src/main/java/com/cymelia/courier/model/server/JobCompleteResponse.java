/*
 * Completion reply with a transmission id, a transmission list and a combo image id.
 */
package com.cymelia.courier.model.server;

public class JobCompleteResponse {

	public JobCompleteResponse() {
	}

	public String transmission_id;
	public String[] tansmission_list;
	public String combo_image_id;
}
