/*
 * Integration tests that send recipient requests through RecipientBuilder and check what comes
 * back. Each test fills a request object, sets a new RecipientBuilder as its requestDelegate and
 * picks the operation with requestType, then calls execute on that delegate with the same request
 * and reads MMDataResult.theData. The class runs under RobolectricTestRunner so the
 * Android-dependent code can run on the JVM.
 */
package com.cymelia.courier.tests.integration;

import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.cymelia.courier.api.data.request.xerox.RecipientDocumentDetailsRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.builder.RecipientBuilder;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.RecentRecipient;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipientTestFixture extends MMAbstractIntegrationTestBase {

    @Test
    public void canGetRecipientDocumentDetailsSuccessfully() {
        // Asks for one recipient plus the documents named by their server ids;
        // documentServerInternalId is an array, here holding one entry.
        RecipientDocumentDetailsRequest getRecipientDocuments = new RecipientDocumentDetailsRequest();
        getRecipientDocuments.recipientServerInternalId = "TempeUC-1";
        getRecipientDocuments.documentServerInternalId = new String[]{"A0003"};
        getRecipientDocuments.requestDelegate = new RecipientBuilder();
        getRecipientDocuments.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecipientAndDocumentDetails;

        MMDataResult<Job> theSearchResult =
                getRecipientDocuments.requestDelegate.execute(getRecipientDocuments);
        Assert.assertTrue(theSearchResult.theData != null);

        // get(0) throws if documentList is empty, and equalsIgnoreCase lets the expected type name
        // match in any letter case.
        Assert.assertTrue(theSearchResult.theData.documentList.get(0).typeName.equalsIgnoreCase("Asset Verification Form"));
        Assert.assertTrue(theSearchResult.theData.recipient.friendlyName2.equalsIgnoreCase("Tempe University Center"));
    }

    @Test
    public void canGetRecipientSuccessfully() {
        // No ids are set: GetLocalRecipients and GetRecentRecipient are chosen only by requestType
        // on an otherwise empty RecipientRequest.
        RecipientRequest searchRecipient = new RecipientRequest();
        searchRecipient.requestDelegate = new RecipientBuilder();
        searchRecipient.requestType = RecipientBuilder.WebRequestTypeRecipient.GetLocalRecipients;

        MMDataResult<List<RecentRecipient>> theSearchResult =
                searchRecipient.requestDelegate.execute(searchRecipient);
        // Only a non-null list is required; an empty list still passes.
        Assert.assertTrue(theSearchResult.theData != null);
    }

    @Test
    public void canGetRecentRecipientSuccessfully() {
        RecipientRequest searchRecipient = new RecipientRequest();
        searchRecipient.requestDelegate = new RecipientBuilder();
        searchRecipient.requestType = RecipientBuilder.WebRequestTypeRecipient.GetRecentRecipient;

        MMDataResult<List<RecentRecipient>> theSearchResult =
                searchRecipient.requestDelegate.execute(searchRecipient);
        Assert.assertTrue(theSearchResult.theData != null);
    }
}
