/*
 * Holds a user id and the personal details that user last chose. copyData overwrites this user's
 * details from another user, field by field.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

/**
 * Place to keep user details
 *
 */
public class XeroxUser implements MMIDomainEntity<Object> {

	//~ Instance fields
	//--------------------------------------------------------

	public String id;
	public PersonalDetails lastSelectedUserDetails = new PersonalDetails();

	/**
	 * A null source leaves this user unchanged. The id is not copied, and the existing details
	 * object is kept with all six of its fields overwritten in place, so the two users never share
	 * one details object.
	 */
	public void copyData(XeroxUser user) {

		if (user == null) {
			return;
		}

		this.lastSelectedUserDetails.email = user.lastSelectedUserDetails.email;
		this.lastSelectedUserDetails.firstName = user.lastSelectedUserDetails.firstName;
		this.lastSelectedUserDetails.lastName = user.lastSelectedUserDetails.lastName;
		this.lastSelectedUserDetails.lastSelectedDocumentName = user.lastSelectedUserDetails.lastSelectedDocumentName;
		this.lastSelectedUserDetails.phoneNumber = user.lastSelectedUserDetails.phoneNumber;
		this.lastSelectedUserDetails.customValue = user.lastSelectedUserDetails.customValue;
	}
}
