/*
 * Drives RecipientBuilder directly with WebRequestTypeRecipient values against the StubServer
 * catalogue. It covers brand lookups, destination listing and search, document types per
 * destination, the job link and a server that cannot be reached. Each test builds a request and
 * passes it to run, which sets a fresh builder as the request's delegate along with the type and
 * returns the typed MMDataResult. The MMDbService store, which the job-link case writes to, is
 * closed after every test.
 */
package com.cymelia.courier.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.courier.activity.SplashActivity;
import com.cymelia.courier.api.data.request.xerox.DocumentTypeRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientDocumentDetailsRequest;
import com.cymelia.courier.api.data.request.xerox.RecipientRequest;
import com.cymelia.courier.builder.RecipientBuilder.WebRequestTypeRecipient;
import com.cymelia.courier.model.server.GenericServerResonse;
import com.cymelia.courier.model.server.SingleBrandSearchResult;
import com.cymelia.courier.model.server.SingleDocumentTypeResult;
import com.cymelia.courier.model.server.SingleSearchResult;
import com.cymelia.courier.model.xerox.Job;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The middleware's catalogue as the screens ask RecipientBuilder for it, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RecipientBuilderTest {

    /**
     * MMAbstractApplicationAdapter.context is static, and no screen sets it in these tests, so it
     * is pointed at the Robolectric application before any request runs.
     */
    @Before
    public void useAppFiles() {
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test, whether or not it saved anything, so no open store carries over into
     * the next test.
     */
    @After
    public void closeStore() {
        new MMDbService().closeDb();
    }

    /**
     * T is taken from the variable the caller assigns the result to, so each test states the
     * response shape it expects. The request carries both the delegate and the type, and execute
     * is called through the delegate set on the line before.
     */
    private static <T> MMDataResult<T> run(MMAbstractDataRequest request, WebRequestTypeRecipient type) {
        request.requestDelegate = new RecipientBuilder();
        request.requestType = type;
        return request.requestDelegate.execute(request);
    }

    /**
     * Brand searches pass null as the brand, and listings pass null as the term, so the unused
     * field stays null in the request.
     */
    private static RecipientRequest search(String term, String brand) {
        RecipientRequest request = new RecipientRequest();
        request.searchTerm = term;
        request.clientName = brand;
        return request;
    }

    /**
     * Unwraps the destination list from the GenericServerResonse envelope. A null theData would
     * throw here, so only cases expected to succeed use this helper.
     */
    private static List<SingleSearchResult> destinations(RecipientRequest request, WebRequestTypeRecipient type) {
        MMDataResult<GenericServerResonse<List<SingleSearchResult>>> result = run(request, type);
        return result.theData.result;
    }

    @Test
    public void bothBrandSearchesFindTheirBrandAndAnEmptySearchFindsNone() {
        // A short-name search for "harb" matches exactly one brand, harbourcu.
        MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> byShortName =
                run(search("harb", null), WebRequestTypeRecipient.GetBrandSearchResults);
        assertEquals(1, byShortName.theData.result.size());
        assertEquals("harbourcu", byShortName.theData.result.get(0).client_short_name);

        // The search without short name matches on the brand's name, and "university" brings
        // tempeuc first.
        MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> byName =
                run(search("university", null), WebRequestTypeRecipient.GetBrandSearchWithoutShortNameResults);
        assertEquals("tempeuc", byName.theData.result.get(0).client_short_name);

        // A term with no match still gives status 200 and an empty list, not a missing result.
        MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> none =
                run(search("nothing like it", null), WebRequestTypeRecipient.GetBrandSearchResults);
        assertEquals(200, none.statusCode);
        assertTrue(none.theData.result.isEmpty());
    }

    @Test
    public void destinationsAreListedAndSearchedWithinTheBrand() {
        // harbourcu lists three destinations in the StubServer data, and tempeuc's first is
        // TempeUC-1.
        assertEquals(3, destinations(search(null, "harbourcu"), WebRequestTypeRecipient.GetAllRecipients).size());
        assertEquals("TempeUC-1", destinations(search(null, "tempeuc"), WebRequestTypeRecipient.GetAllRecipients).get(0).id);

        // A term search stays within the named brand: "loans" finds destination 9 in harbourcu and
        // nothing in tempeuc.
        List<SingleSearchResult> loans = destinations(search("loans", "harbourcu"), WebRequestTypeRecipient.GetRecipientSearchResults);
        assertEquals(1, loans.size());
        assertEquals("9", loans.get(0).id);
        assertTrue(destinations(search("loans", "tempeuc"), WebRequestTypeRecipient.GetRecipientSearchResults).isEmpty());
    }

    @Test
    public void aDestinationListsItsDocumentTypesAndAnUnknownOneNone() {
        DocumentTypeRequest request = new DocumentTypeRequest();
        request.destinationId = "9";
        MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> types = run(request, WebRequestTypeRecipient.GetRecipientDocTypes);
        assertEquals(2, types.theData.result.size());
        assertEquals("Proof of Income", types.theData.result.get(1).name);

        // The same request object is reused with an unknown id. This gives 404 and a null theData,
        // unlike the empty search above, which keeps theData with an empty list.
        request.destinationId = "nowhere";
        MMDataResult<GenericServerResonse<List<SingleDocumentTypeResult>>> unknown = run(request, WebRequestTypeRecipient.GetRecipientDocTypes);
        assertNull(unknown.theData);
        assertEquals(404, unknown.statusCode);
    }

    @Test
    public void theJobLinkStoresAJobForTheDestinationAndItsFirstDocumentType() {
        // The link names a brand, a destination and an array of two document-type ids.
        RecipientDocumentDetailsRequest request = new RecipientDocumentDetailsRequest();
        request.short_name = "tempeuc";
        request.recipientServerInternalId = "TempeUC-1";
        request.documentServerInternalId = new String[] { "A0004", "A0003" };
        MMDataResult<Job> result = run(request, WebRequestTypeRecipient.GetRecipientAndDocumentDetails);

        // The test reloads the new Job by the id in the result to check what was persisted: the
        // destination's name and the first document's type name and colour flag.
        Job stored = new MMDbService().GetById(Job.class, "id", result.theData.id);
        assertEquals("Tempe University Center", stored.recipient.friendlyName2);
        assertEquals("Transcript Request", stored.documentList.get(0).typeName);
        assertTrue(stored.documentList.get(0).color);
        // SplashActivity's static pending list ends up with as many entries as ids were passed,
        // two.
        assertEquals(2, SplashActivity.auto_launch_pending_document_list.size());
    }

    @Test
    public void anUnreachableServerGivesNoDataAndNoStatus() {
        StubServer.stop(); // the test run's listener starts it again for the next test
        MMDataResult<GenericServerResonse<List<SingleBrandSearchResult>>> result =
                run(search("harb", null), WebRequestTypeRecipient.GetBrandSearchResults);
        // With nothing listening, no HTTP exchange happens: theData is null and statusCode stays
        // 0. This separates it from the 404 case.
        assertNull(result.theData);
        assertEquals(0, result.statusCode);
    }
}
