/*
 * Empty placeholder for a server error block; it declares no fields.
 */
package com.cymelia.courier.model.server;

public class ErrorResponse {

	public ErrorResponse() {
	}
}
