package com.cymelia.courier.model.xerox;

public class PersonalDetails
{
	//~ Instance fields --------------------------------------------------------

	public String phoneNumber;
	public String email;
	public String firstName;
	public String lastName;
	/**
	 * Kept with contact details so the last chosen document is copied along with them.
	 */
	public String lastSelectedDocumentName;
	/**
	 * This customValue field can be used to store or retrieve custom user
	 * details 
	 * like employee id, etc
	 */
	public String customValue;
}
