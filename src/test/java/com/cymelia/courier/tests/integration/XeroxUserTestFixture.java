/*
 * Integration test that stores a XeroxUser holding a PersonalDetails with a first name through
 * MMDbService and checks that it reads back with its details attached, using the two builders at
 * the bottom for the fixture.
 */
package com.cymelia.courier.tests.integration;

import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.XeroxUser;

import junit.framework.Assert;

import org.junit.Test;

public class XeroxUserTestFixture extends MMAbstractIntegrationTestBase {

    private String FIRST_NAME = "first_name";

    @Test
    public void canSaveXeroxUserToDb(){
        XeroxUser xeroxUser = getXeroxUser();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(xeroxUser);

        // Takes the first of all stored XeroxUser rows; get(0) throws if none exist, and with
        // several stored nothing here fixes which one comes first.
        XeroxUser saveXeroxUser = dbService.Get(XeroxUser.class).get(0);
        Assert.assertNotNull(xeroxUser);
        Assert.assertNotNull(saveXeroxUser);
        Assert.assertNotNull(saveXeroxUser.lastSelectedUserDetails);
    }

    private XeroxUser getXeroxUser(){
        XeroxUser xeroxUser = new XeroxUser();
        xeroxUser.lastSelectedUserDetails = getUserDetails();
        return xeroxUser;
    }

    private PersonalDetails getUserDetails(){
        PersonalDetails userDetails= new PersonalDetails();
        userDetails.firstName = FIRST_NAME;
        return userDetails;
    }
}
