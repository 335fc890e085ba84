/*
 * Empty placeholder for a reply's meta block; it declares no fields.
 */
package com.cymelia.courier.model.server;

public class MetaResponse {

	public MetaResponse() {
	}
}
