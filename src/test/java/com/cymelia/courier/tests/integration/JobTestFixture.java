/*
 * Integration tests that build Job objects in memory, store them with MMDbService and read them
 * back by their "id" field, checking that the id survives and that an attached Document or
 * XeroxUser comes back too. Each test creates its own service, sets activation depth 5, calls Save
 * and then GetById; the delete test calls DeleteById between them. The private builders at the
 * bottom supply the fixtures, and the literal ids in the tests must match the ones those builders
 * assign.
 */
package com.cymelia.courier.tests.integration;

import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.XeroxUser;

import junit.framework.Assert;

import org.junit.Test;

public class JobTestFixture extends MMAbstractIntegrationTestBase {

    @Test
    public void canSaveJobToDb() {
        Job job = getJob();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(job);

        // GetById matches on the field named "id", so the third argument must be the string that
        // was saved, here "JOB_ID".
        Job savedJob = dbService.GetById(Job.class, "id", job.id);
        Assert.assertNotNull(savedJob);
        Assert.assertEquals(savedJob.id, job.id);
    }

    @Test
    public void canSaveJobWithDocumentToDb() {
        Job job = getJobWithDocument();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(job);

        Job savedJob = dbService.GetById(Job.class, "id", job.id);
        Assert.assertNotNull(savedJob);
        Assert.assertEquals(savedJob.id, job.id);
        // Only presence of the document is checked; its "DOCUMENT_ID" value is not compared.
        Assert.assertNotNull(savedJob.document);
    }

    @Test
    public void canGetJobWithId() {
        Job job = getJobWithId();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(job);

        // This literal must equal the id set in getJobWithId; change either one and the lookup
        // finds nothing and the test fails.
        Job savedJob = dbService.GetById(Job.class, "id", "JOB_TEST_ID");
        Assert.assertNotNull(savedJob);
        Assert.assertEquals(savedJob.id, job.id);
    }

    @Test
    public void canDeleteJobWithId() {
        Job job = getJobWithId();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(job);

        dbService.DeleteById(Job.class, "id", "JOB_TEST_ID");

        // After DeleteById the same lookup is expected to return null rather than throw.
        Job savedJob = dbService.GetById(Job.class, "id", "JOB_TEST_ID");
        Assert.assertNull(savedJob);
    }

    @Test
    public void canSaveJobWithXeroxUserToDb() {
        Job job = getJobWithXeroxUser();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(job);

        Job savedJob = dbService.GetById(Job.class, "id", job.id);
        Assert.assertNotNull(savedJob);
        Assert.assertEquals(savedJob.id, job.id);
        Assert.assertNotNull(savedJob.getXeroxUser());
        // Compares a value two levels below the job (Job to XeroxUser to PersonalDetails), so the
        // read-back must carry that whole chain; both sides should be "FIRST_NAME".
        Assert.assertEquals(savedJob.getXeroxUser().lastSelectedUserDetails.firstName,
                job.getXeroxUser().lastSelectedUserDetails.firstName);
    }

    private Job getJobWithXeroxUser() {
        Job job = new Job();
        job.id = "JOB_ID_WITH_XEROX_USER";
        job.setXeroxUser(getXeroxUser());
        return job;
    }

    private XeroxUser getXeroxUser() {
        XeroxUser xeroxUser = new XeroxUser();
        xeroxUser.lastSelectedUserDetails = getUserDetails();
        return xeroxUser;
    }

    private PersonalDetails getUserDetails() {
        PersonalDetails userDetails = new PersonalDetails();
        userDetails.firstName = "FIRST_NAME";
        return userDetails;
    }

    private Job getJob() {
        Job job = new Job();
        job.id = "JOB_ID";
        return job;
    }

    private Job getJobWithId() {
        Job job = new Job();
        job.id = "JOB_TEST_ID";
        return job;
    }

    /**
     * Uses "JOB_ID", the same id as getJob, so both save tests store a job under one id.
     */
    private Job getJobWithDocument() {
        Job job = new Job();
        job.id = "JOB_ID";
        job.document = getDocument();
        return job;
    }

    private Document getDocument() {
        Document document = new Document();
        document.id = "DOCUMENT_ID";
        return document;
    }
}
