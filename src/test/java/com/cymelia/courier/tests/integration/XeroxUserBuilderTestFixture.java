/*
 * Integration tests for the XeroxUser stored alongside jobs, where jobs go through JobBuilder
 * requests and the user is read through XeroxUserBuilder. Jobs are created, saved and deleted
 * through builder requests, while deleteAllJobsInDb lists them straight from MMDbService. The
 * first test writes a name through a saved job and expects two separate reads of the user to
 * agree; the second expects exactly one user to remain after every job is deleted.
 */
package com.cymelia.courier.tests.integration;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.api.data.request.xerox.XeroxUserGetRequest;
import com.cymelia.courier.builder.JobBuilder;
import com.cymelia.courier.builder.XeroxUserBuilder;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.XeroxUser;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class XeroxUserBuilderTestFixture extends MMAbstractIntegrationTestBase {

    private String FIRST_NAME = "first_name";

    @Test
    public void canSaveOnlyOneXeroxUserInDB(){
        Job newJob = createNewJobInDB();
        // Assumes the job from CreateNewJob already has a XeroxUser with lastSelectedUserDetails;
        // if either is null this line throws.
        newJob.getXeroxUser().lastSelectedUserDetails.firstName = FIRST_NAME;
        saveNewJob(newJob);

        // Two independent GetXeroxUser requests, each of which must see the name written through
        // the saved job.
        XeroxUser xeroxUser1 = getXeroxUser();
        XeroxUser xeroxUser2 = getXeroxUser();

        // there is only a single xerox user
        Assert.assertEquals(xeroxUser1.hashCode(), xeroxUser2.hashCode());
        Assert.assertEquals(xeroxUser1.lastSelectedUserDetails.firstName, FIRST_NAME);
        Assert.assertEquals(xeroxUser2.lastSelectedUserDetails.firstName, FIRST_NAME);
    }

    @Test
    public void createNewJobThenDeleteJob_VerifyThatUserExists(){
        createNewJobInDB();
        deleteAllJobsInDb();

        List<XeroxUser> xeroxUsers = new MMDbService().Get(XeroxUser.class);
        Assert.assertNotNull(xeroxUsers);
        // The message reports the actual count, so a failure shows whether zero or several users
        // were left.
        Assert.assertTrue(String.format("xeroxUsers.size = %s", xeroxUsers.size()), xeroxUsers.size()==1);
    }

    private void deleteAllJobsInDb() {
        MMDbService dbs = new MMDbService();
        List<Job> jobs = dbs.Get(Job.class);
        // Each job gets its own DeleteJobWithID request keyed by job.id, so deletion runs through
        // JobBuilder rather than MMDbService directly.
        for (Job job : jobs){

            // create request
            MMRequestJob requestNewJob = new MMRequestJob();
            requestNewJob.requestDelegate = new JobBuilder();
            requestNewJob.requestType = JobBuilder.MMRequestJobType.DeleteJobWithID;
            requestNewJob.jobId = job.id;

            // execute request
            requestNewJob.requestDelegate.execute(requestNewJob);
        }
    }

    private Job createNewJobInDB() {
        // create request
        MMAbstractDataRequest requestNewJob = new MMAbstractDataRequest();
        requestNewJob.requestDelegate = new JobBuilder();
        requestNewJob.requestType = JobBuilder.MMRequestJobType.CreateNewJob;

        // execute request
        MMDataResult<Job> result =
                requestNewJob.requestDelegate.execute(requestNewJob);

        return result.theData;
    }

    private void saveNewJob(Job newJob) {
        // create request
        MMRequestSaveJob requestNewJob = new MMRequestSaveJob();
        requestNewJob.requestDelegate = new JobBuilder();
        requestNewJob.requestType = JobBuilder.MMRequestJobType.SaveJob;
        requestNewJob.job = newJob;

        // execute request
        new JobBuilder().execute(requestNewJob);
    }

    private XeroxUser getXeroxUser(){
        XeroxUserGetRequest xeroxUserRequest = new XeroxUserGetRequest();
        xeroxUserRequest.requestDelegate = new XeroxUserBuilder();
        xeroxUserRequest.requestType = XeroxUserBuilder.MMRequestTypeXeroxUser.GetXeroxUser;

        MMDataResult<XeroxUser> result = xeroxUserRequest.requestDelegate.execute(xeroxUserRequest);
        // theData is returned as is and may be null, in which case callers fail on the field
        // access.
        return result.theData;
    }
}
