/*
 * Models one document in a job: its type, file path, page lists, and the extra information and
 * personal details attached to it. Both page lists and the personal details start as new empty
 * objects, so a fresh document can be filled without null checks.
 */
package com.cymelia.courier.model.xerox;

import com.prilero.androidshared.db.MMIDomainEntity;

import java.util.ArrayList;
import java.util.List;

public class Document implements MMIDomainEntity<Object>
{
	//~ Static fields/initializers ---------------------------------------------

	public static final String FILE_PATH = "file_path";
	//~ Instance fields --------------------------------------------------------

	public String id;
	public String typeID;
	public String typeName;
	public String docFilePath;
	public List<Page> pages = new ArrayList<Page>();
	public List<Page> tempPages = new ArrayList<Page>();
	/**
	 * False by default, so a new document asks for no extra information until told to.
	 */
	public boolean isAdditionalInfoRequired = false;
	public String additionalInfoHelpText;
	public PersonalDetails personalDetails = new PersonalDetails();	
	public boolean isDocEdited;
	public boolean isAdditionalInfoOptional;
	public String name;
	public String description;
	public boolean color;
	public String additional_info;
}
