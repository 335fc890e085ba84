package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

/**
 * Request class to get list of recipients
 */
public class RecipientRequest extends MMAbstractDataRequest {
	
	/**
	 * Client name to get the the list of recipients based on client name
	 * e.g: SDS
	 */
	public String clientName;
	
	/**
	 * This is the current search  query from the user, filter the recipeints based on this
	 * e.g: SDS Test Recipe
	 */
	public String searchTerm;
}
