/*
 * Pairs one recipient with a single document type.
 */
package com.cymelia.courier.model.server;

public class RecipientDocumentDetailResult {

	public RecipientDocumentDetailResult() {
	}
	
	public SingleSearchResult recipient;
	public SingleDocumentTypeResult document_type;
}
