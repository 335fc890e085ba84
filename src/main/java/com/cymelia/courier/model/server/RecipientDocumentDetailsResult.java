/*
 * Pairs one recipient with a list of document types.
 */
package com.cymelia.courier.model.server;

import java.util.List;

public class RecipientDocumentDetailsResult {

	public SingleSearchResult recipient;
	public List<SingleDocumentTypeResult> document_type;
}
