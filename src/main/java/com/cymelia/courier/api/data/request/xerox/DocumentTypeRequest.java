package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

/**
 * Request that carries a destination ID for a document-type lookup.
 */
public class DocumentTypeRequest extends MMAbstractDataRequest {

	/**
	 * This variable is passed to the API and this class receives the
	 * information based on the destination ID
	 */
	public String destinationId; 
	
}
