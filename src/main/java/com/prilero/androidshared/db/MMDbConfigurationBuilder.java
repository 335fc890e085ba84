/*
 * Builds a db4o embedded configuration with shallow activation, an index on the id field of Car
 * and Tire, and cascading update and delete for the test models and the Xerox models.
 */
package com.prilero.androidshared.db;

import com.db4o.Db4oEmbedded;
import com.db4o.config.EmbeddedConfiguration;
import com.prilero.androidshared.tests.dbmodels.Car;
import com.prilero.androidshared.tests.dbmodels.Tire;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.model.xerox.PageMetaData;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.model.xerox.XeroxUser;

/**
 * This Class will contain Db4o configuration
 * This Class will Refer the Domain Models and Setting configuration parameters.
 * 
 */
public class MMDbConfigurationBuilder {

	/**
	 * Each call creates a fresh configuration, so settings changed by one caller do not leak into
	 * another.
	 */
	public EmbeddedConfiguration getConfiguration() {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();

		// Depth 1 loads a retrieved object's own fields, but the objects it references stay
		// unactivated until activated explicitly.
		configuration.common().activationDepth(1);

		// please Add Dependant Models so that it can cascade on delete and update
		configuration.common().objectClass(Car.class).cascadeOnUpdate(true);
        configuration.common().objectClass(Tire.class).cascadeOnUpdate(true);
        // Deleting a Car also deletes the objects it references, including any shared with another
        // parent.
        configuration.common().objectClass(Car.class).cascadeOnDelete(true);
        configuration.common().objectClass(Tire.class).cascadeOnDelete(true);
        // The string must match the declared field name for the index to apply to queries on it.
        configuration.common().objectClass(Car.class).objectField("id").indexed(true);
        configuration.common().objectClass(Tire.class).objectField("id").indexed(true);

        //Xerox Models
        configuration.common().objectClass(Job.class).cascadeOnUpdate(true);
        // Storing one of these objects again also stores changes in the objects it references;
        // otherwise only its own fields are updated.
        configuration.common().objectClass(Document.class).cascadeOnUpdate(true);
        configuration.common().objectClass(Page.class).cascadeOnUpdate(true);
        configuration.common().objectClass(PageMetaData.class).cascadeOnUpdate(true);
        configuration.common().objectClass(Recipient.class).cascadeOnUpdate(true);
        configuration.common().objectClass(PersonalDetails.class).cascadeOnUpdate(true);
        configuration.common().objectClass(XeroxUser.class).cascadeOnUpdate(true);

        // Delete cascades through the whole Xerox graph, so removing one object removes everything
        // reachable from it.
        configuration.common().objectClass(Job.class).cascadeOnDelete(true);
        configuration.common().objectClass(Document.class).cascadeOnDelete(true);
        configuration.common().objectClass(Page.class).cascadeOnDelete(true);
        configuration.common().objectClass(PageMetaData.class).cascadeOnDelete(true);
        configuration.common().objectClass(Recipient.class).cascadeOnDelete(true);
        configuration.common().objectClass(PersonalDetails.class).cascadeOnDelete(true);
        configuration.common().objectClass(XeroxUser.class).cascadeOnDelete(true);
		return configuration;

	}
}
