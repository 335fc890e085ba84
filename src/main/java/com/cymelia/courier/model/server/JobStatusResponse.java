/*
 * Status reply; expected and received file counts arrive as strings, not numbers.
 */
package com.cymelia.courier.model.server;

public class JobStatusResponse {
	public JobStatusResponse() {
	}
	
	public String status;
	public String num_files_expected;
	public String num_files_received;
	public String transmission_id;
	public String[] tansmission_list;
	public String mainjob_id;
}
