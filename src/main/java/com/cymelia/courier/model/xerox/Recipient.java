/*
 * Holds the recipient of a job: its client short name, when it was last added, confirmation phone,
 * email, text and URL, two friendly names, a delete-sent-item flag and whitelist settings.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

import java.util.Date;

public class Recipient implements MMIDomainEntity<Object>
{
	//~ Instance fields --------------------------------------------------------

	public String id;
	public String shortClientName;
	public Date lastAdded;
	public String confirmationPhone;
	public String confirmationEmail;
	public String friendlyName1;
	public String friendlyName2;
	public String confirmationSupportText;
	public String confirmationURL;
	public boolean deletesentitem;
	public boolean isWhiteList;
	public String whiteListEmail;
}
