package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

/**
 * Class used to send the input data to get the document details
 */
public class RecipientDocumentDetailsRequest extends MMAbstractDataRequest {

	/**
	 * Recipient ID used to check against the recipient to get the details
	 * e.g : TestUser
	 */
	public String recipientServerInternalId;
	
	/**
	 * Document ID used to check against the recipient to get the details
	 * e.g : PDF/TXT/JPG
	 */
	public String[] documentServerInternalId;
	
	/**
	 * Short name used to check against the recipient to get the details
	 * e.g : SDS
	 */
	public String short_name;

	/**
	 * Extra values sent alongside the document IDs; an array, so it may hold several entries or be
	 * null.
	 */
	public String[] additionalInfo;
	
	
}
