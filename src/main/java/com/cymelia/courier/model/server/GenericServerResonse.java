/*
 * Wraps a server reply: meta and error blocks plus a typed result.
 */
package com.cymelia.courier.model.server;

public class GenericServerResonse<T> {

	public MetaResponse meta;
	public ErrorResponse error;
	public T result;
}
