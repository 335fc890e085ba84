/*
 * Base class for database integration tests. It switches the shared TestAdapter mode to TEST
 * around each test class. Before every test it records a start time and wipes the tables of the
 * listed entity classes through MMDbService. After every test it prints the elapsed seconds to
 * standard output.
 */
package com.prilero.androidshared.tests;

import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.tests.dbmodels.Car;
import com.prilero.androidshared.tests.dbmodels.Tire;
import com.cymelia.courier.model.domain.AppSetupHistory;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.model.xerox.PageMetaData;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.Recipient;
import com.cymelia.courier.model.xerox.XeroxUser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

public class MMAbstractIntegrationTestBase {

    private long startTime;
    private long endTime;

    @BeforeClass
    public static void beforeClass() {
        // Runs once per test class before any test. It overrides the build-derived static default
        // so code that reads TestAdapter.testMode sees TEST.
        TestAdapter.testMode = TestAdapter.TestModes.TEST;
    }

    @AfterClass
    public static void afterClass() {
        TestAdapter.testMode = TestAdapter.TestModes.TEST;
    }

    @Before
    public void beforeEachMethod(){
        // The start time is taken before setupTestData, so the reported time includes the database
        // wipe.
        startTime = System.currentTimeMillis();
        endTime = 0;

        setupTestData();
    }

    @After
    public void afterEachMethod() {
         endTime = System.currentTimeMillis();
        // Dividing by 1000.0 keeps fractions, so 1534 ms prints as 1.534 seconds.
        double completionTime = (endTime - startTime) / 1000.0;
        System.out.println(String.format("Test finished in %s seconds", String.valueOf(completionTime)));
    }

    protected static void deleteDataInDb() {
        // Each class is cleared with its own Delete call, so an entity class left off this list
        // keeps its rows between tests.
        MMDbService dbs = new MMDbService();
        dbs.Delete(AppSetupHistory.class);
        dbs.Delete(Car.class);
        dbs.Delete(Tire.class);
        dbs.Delete(Job.class);
        dbs.Delete(Document.class);
        dbs.Delete(Page.class);
        dbs.Delete(PageMetaData.class);
        dbs.Delete(Recipient.class);
        dbs.Delete(PersonalDetails.class);
        dbs.Delete(XeroxUser.class);
    }

    protected static void setupTestData() {
        deleteDataInDb();
    }

}
