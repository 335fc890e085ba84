package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

/**
 * Class which is mainly targeted to get the URL details of a doc type
 */
public class URLDetailsRequest extends MMAbstractDataRequest {

	/**
	 * Recipient ID used to check against the recipient to get the details
	 * e.g : TestUser
	 */
	public String recipientID;
	
	/**
	 * Document ID used to check against the recipient to get the details
	 * e.g : PDF/TXT/JPG
	 */
	public String documentTypeID;
}
