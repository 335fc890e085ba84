package com.cymelia.courier.builder;

import com.db4o.query.Query;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestType;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.api.data.request.xerox.MMRequestJob;
import com.cymelia.courier.api.data.request.xerox.MMRequestSaveJob;
import com.cymelia.courier.api.data.request.xerox.XeroxUserGetRequest;
import com.cymelia.courier.api.data.request.xerox.XeroxUserSaveRequest;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.model.xerox.XeroxUser;
import com.cymelia.courier.utils.ImageReadWriteManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 
 * The {@link JobBuilder} class is a builder for job requests. Like create a new
 * job or delete the existing job and save the Job etc.
 * <p>
 */
public class JobBuilder extends MMAbstractBuilder {

    /**
     * Passed to every MMDbService here so loaded jobs come back with their nested documents, pages
     * and user populated to this depth.
     */
    private int DB_ACCESS_ACTIVATION_LEVEL = 8;

    /**
     * 
     * The enum {@link MMRequestJobType} represents the types of request that we
     * will support in this builder. Each of these will be passed in as a type
     * on the request when we call builder.
     * <p>
     * This is supported by
     * {@link JobBuilder#execute(MMAbstractDataRequest)} method.
     * 
     */
    public enum MMRequestJobType implements MMIDataRequestType {
        /**
         * Get request to create a new Job.
         */
        CreateNewJob,

        /**
         * Get request to get job.
         */
        GetJob,

        /**
         * Get request to get all jobs.
         */
        GetAllJobs,

        /**
         * Get request to get all pending jobs.
         */
        GetPendingJobs,

        /**
         * Get request to get all draft jobs.
         */
        GetDraftJobs,

        /**
         * Get request to get all sent jobs.
         */
        GetSentJobs,

        /**
         * Save request to save the Job.
         */
        SaveJob,

        /**
         * DeleteJobWithID request to delete Job based on jobID
         */
        DeleteJobWithID,

        /**
         * ReplacePage request to replace pages of a document based on page
         * position
         */
        ReplacePage,

        /**
         * DeletePage request to delete page for a job based on page position
         */
        DeletePage,

        /**
         * UpdatePageSquence request to update the sequence of pages of a
         * document
         */
        UpdatePageSquence,

        /**
         * DeleteDocument request to delete document of a job based on document
         * position
         */
        DeleteDocument,

        /**
         * UpdateDocumentSquence request to update the sequence of documents of
         * a job
         */
        UpdateDocumentSquence,
        /**
         * Get request to create new document
         */
        CreateNewDocument,
        /**
         * Get request to create new page
         */
        CreateNewPage
    }

    @Override
    public <T> MMDataResult<T> execute(MMAbstractDataRequest request) {

        MMDataResult ret = null;

        // depending on the request type that was specified on the request
        // parameter, call the correct method to process our request.
        switch ((MMRequestJobType) request.requestType) {

            case CreateNewJob:
                ret = getNewJob(request);
                break;

            case GetJob:
                ret = getJob((MMRequestJob) request);
                break;

            case GetAllJobs:
                ret = getAllJobs((MMRequestJob) request);
                break;

            case GetPendingJobs:
                ret = getPendingJobs((MMRequestJob) request);
                break;

            case GetDraftJobs:
                ret = getDraftJobs((MMRequestJob) request);
                break;

            case GetSentJobs:
                ret = getSentJobs((MMRequestJob) request);
                break;

            case SaveJob:
                ret = saveJob((MMRequestSaveJob) request);
                break;

            case DeleteJobWithID:
                ret = deleteJobWithId((MMRequestJob) request);
                break;

            case ReplacePage:
                ret = replacePageFromJob((MMRequestJob) request);
                break;

            case DeletePage:
                ret = deletePageFromJob((MMRequestJob) request);
                break;

            case UpdatePageSquence:
                ret = updatePageSquenceFromJob((MMRequestJob) request);
                break;

            case DeleteDocument:
                ret = deleteDocumentFromJob((MMRequestJob) request);
                break;

            case UpdateDocumentSquence:
                ret = updateDocumentSquenceFromJob((MMRequestJob) request);
                break;

            case CreateNewDocument:
                ret = getNewDocument(request);
                break;

            case CreateNewPage:
                ret = getNewPage(request);
                break;

            default:
                break;

        }

        // Null for unmatched types and for the operations whose handlers return null.
        return ret;

    }

    /**
     * customized job request to save the job into db.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<Job> saveJob(MMRequestSaveJob request) {

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        // The user is saved through XeroxUserBuilder before the job, so the job's user ID refers
        // to a stored user.
        XeroxUser xeroxUser = request.job.getXeroxUser();

        saveXeroxUser(xeroxUser);

        dbs.Save(request.job);

        // The returned result carries no data and its successful flag is not set here.
        return new MMDataResult<Job>();
    }

    /**
     * customized job builder to get the job based on jod Id.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<Job> getJob(MMRequestJob request) {
        MMDataResult<Job> ret = new MMDataResult<Job>();
        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job tempJob = dbs.GetById(Job.class, "id", request.jobId);
        if (tempJob != null) {
            // The user is reloaded by xeroxUserId so the returned job carries the stored user
            // object.
            tempJob.setXeroxUser(getXeroxUserById(tempJob));
        }
        ret.theData = tempJob;
        return ret;
    }

    /**
     * customized job builder to create a job.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<Job> getNewJob(MMAbstractDataRequest request) {
        MMDataResult<Job> ret = new MMDataResult<Job>();

        Job job = new Job();
        // A random UUID string becomes the job ID used by every later lookup on the "id" field.
        job.id = String.format("%s", UUID.randomUUID().toString());
        // New jobs start with status 7, the same value getDraftJobs queries.
        job.status = Job.DRAFT;

        job.setXeroxUser(getXeroxUser());
        // The ID is copied so the job can later be relinked to its user through getXeroxUserById.
        job.xeroxUserId = job.getXeroxUser().id;
        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        dbs.Save(job);

        ret.theData = job;
        return ret;
    }

    /**
     * customized job request to create a new document.
     * 
     * @param request
     */
    private MMDataResult<Document> getNewDocument(MMAbstractDataRequest request) {
        MMDataResult<Document> ret = new MMDataResult<Document>();

        Document doc = new Document();

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        dbs.Save(doc);

        ret.theData = doc;
        return ret;
    }

    /**
     * customized job request to create a new page.
     * 
     * 
     * @param request
     */
    private MMDataResult<Page> getNewPage(MMAbstractDataRequest request) {
        MMDataResult<Page> ret = new MMDataResult<Page>();

        Page page = new Page();

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        dbs.Save(page);

        ret.theData = page;
        return ret;
    }

    /**
     * customized job request to retrieve Xerox user object
     * 
     * @return the current Xerox user
     */
    private XeroxUser getXeroxUser() {
        XeroxUserGetRequest request = new XeroxUserGetRequest();
        request.requestDelegate = new XeroxUserBuilder();
        request.requestType = XeroxUserBuilder.MMRequestTypeXeroxUser.GetXeroxUser;
        MMDataResult<XeroxUser> requestResult = request.requestDelegate.execute(request);
        return requestResult.theData;
    }

    /**
     * customized job request to retrieve the xerox user by the xeroxUserId of
     * the Job
     * 
     * @param job
     * @return xeroxuser
     */
    private XeroxUser getXeroxUserById(Job job) {
        XeroxUserGetRequest request = new XeroxUserGetRequest();
        request.id = job.xeroxUserId;
        request.requestDelegate = new XeroxUserBuilder();
        request.requestType = XeroxUserBuilder.MMRequestTypeXeroxUser.GetXeroxUserById;

        MMDataResult<XeroxUser> requestResult = request.requestDelegate.execute(request);
        return requestResult.theData;
    }

    /**
     * customized job request to save the xerox user
     * 
     * @param xeroxUser
     */
    private void saveXeroxUser(XeroxUser xeroxUser) {
        XeroxUserSaveRequest request = new XeroxUserSaveRequest();
        request.requestDelegate = new XeroxUserBuilder();
        request.requestType = XeroxUserBuilder.MMRequestTypeXeroxUser.SaveXeroxUser;
        request.xeroxUser = xeroxUser;
        request.requestDelegate.execute(request);
    }

    /**
     * customized job request to replace page from the document
     * 
     * 
     * @param request
     */
    private MMDataResult replacePageFromJob(MMRequestJob request) {
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job job = dbService.GetById(Job.class, "id", request.jobId);
        if (job != null) {
            if (job.documentList != null && !job.documentList.isEmpty()) {

                Page replacePage = request.page;
                Page oldPage = null;
                // Reads the document at documentPosition; both positions must be in range or get
                // throws IndexOutOfBoundsException before anything is deleted.
                oldPage = job.documentList.get(request.documentPosition).pages.get(request.pagePosition);
                // The old page's files are removed from disk before the list is changed, so a
                // failing save leaves the entry pointing at deleted files.
                deletePage(oldPage);

                job.documentList.get(request.documentPosition).pages.remove(request.pagePosition);
                // Removing then inserting at the same index keeps the other pages' order.
                job.documentList.get(request.documentPosition).pages.add(request.pagePosition, replacePage);

                dbService = new MMDbService();
                dbService.Save(job);

            }
        }
        return null;
    }

    /**
     * customized job request to update document sequence from the Job
     * 
     * @param request
     */
    private MMDataResult updateDocumentSquenceFromJob(MMRequestJob request) {
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job job = dbService.GetById(Job.class, "id", request.jobId);
        if (job != null) {
            if (job.documentList != null && job.documentList.size() != 0) {
                // Moving is remove then insert, so toPosition counts in the list after removal;
                // for example moving 0 to 2 in [A,B,C] gives [B,C,A].
                Document doc = job.documentList.remove(request.fromPosition);

                job.documentList.add(request.toPosition, doc);

                dbService = new MMDbService();
                dbService.Save(job);
            }
        }
        return null;
    }

    /**
     * customized job request to update page sequence from the Job
     * 
     * @param request
     */
    private MMDataResult updatePageSquenceFromJob(MMRequestJob request) {
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job job = dbService.GetById(Job.class, "id", request.jobId);
        if (job != null) {
            if (job.documentList != null && !job.documentList.isEmpty()) {
                // Same remove-then-insert move as for documents, within the page list of the
                // document at documentPosition.
                Page page = job.documentList.get(request.documentPosition).pages.remove(request.fromPosition);

                job.documentList.get(request.documentPosition).pages.add(request.toPosition, page);

                dbService = new MMDbService();
                dbService.Save(job);
            }
        }
        return null;
    }

    /**
     * customized job request to delete document from the Job.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult deleteDocumentFromJob(MMRequestJob request) {

        MMDataResult<Job> ret = new MMDataResult<Job>();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job job = dbService.GetById(Job.class, "id", request.jobId);
        if (job != null) {
            if (job.documentList != null && !job.documentList.isEmpty()) {

                Document oldDoc = job.documentList.get(request.documentPosition);

                List<Page> pages = oldDoc.pages;
                if (pages != null) {
                    if (pages.size() != 0) {
                        // Page files are deleted before the document is taken out of the list and
                        // the job saved.
                        for (Page tempPage : pages) {
                            deletePage(tempPage);
                        }
                    }
                }

                job.documentList.remove(request.documentPosition);
                dbService = new MMDbService();
                dbService.Save(job);
            }
        }
        // The job ID is returned even when the job or document list was missing.
        ret.jobId = request.jobId;
        return ret;
    }

    /**
     * customized job request to delete page from the Job.
     * 
     * @param request
     */
    private MMDataResult deletePageFromJob(MMRequestJob request) {
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job job = dbService.GetById(Job.class, "id", request.jobId);
        if (job != null) {
            if (job.documentList != null && !job.documentList.isEmpty()) {
                // Both positions must be in range; the files are deleted before the page leaves
                // the list.
                Page oldPage = job.documentList.get(request.documentPosition).pages.get(request.pagePosition);

                deletePage(oldPage);

                job.documentList.get(request.documentPosition).pages.remove(request.pagePosition);
                dbService = new MMDbService();
                dbService.Save(job);

            }
        }
        return null;
    }

    /**
     * customized job request to delete job with jobID.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult deleteJobWithId(MMRequestJob request) {
        MMDataResult<Job> ret = new MMDataResult<Job>();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Job currJob = dbService.GetById(Job.class, "id", request.jobId);

        if (currJob != null) {
            if (currJob.documentList != null && currJob.documentList.size() > 0) {
                for (Document deleteDoc : currJob.documentList) {
                    // Files are removed only when no other stored document shares this path, so a
                    // PDF or TIFF used by two documents survives the delete.
                    List<Document> documents = getDocumentsHavingDocumentPath(deleteDoc.docFilePath);
                    if (documents.size() == 1) {
                        // A document with no pages keeps its file on disk even when it is the only
                        // one with that path.
                        if (deleteDoc != null && deleteDoc.pages != null && deleteDoc.pages.size() > 0) {
                            for (Page page : deleteDoc.pages) {
                                deletePage(page);
                            }

                            String docPdfPath = deleteDoc.docFilePath;

                            MMLogger.logInfo("########## Deleting Pdf/Tiff File Path: ", docPdfPath);
                            if (docPdfPath != null) {
                                new File(docPdfPath).delete();
                            }

                        }
                    }

                }
            }
            // The job is deleted from the database whether or not its files were removed.
            deleteJobFromDB(currJob);

        }

        ret.jobId = request.jobId;
        return ret;
    }

    /**
     * customized job request to delete the files of a page.
     * 
     * @param deletePage
     */
    private void deletePage(Page deletePage) {

        // Deletes the original file, then the edited and thumbnail files derived from the page's
        // fileName; delete failures are ignored.
        String filePath = deletePage.originalFilePath;
        if (filePath != null) {
            File fileToDelete = new File(filePath);
            fileToDelete.delete();
        }
        MMLogger.logInfo("Deleting Original File ", filePath);

        filePath = ImageReadWriteManager.getFilePath(deletePage.fileName, "edited");
        if (filePath != null) {
            File fileToDelete = new File(filePath);
            fileToDelete.delete();
        }
        MMLogger.logInfo("Deleting Edited File ", filePath);

        filePath = ImageReadWriteManager.getFilePath(deletePage.fileName, "thumbnail");
        if (filePath != null) {
            File fileToDelete = new File(filePath);
            fileToDelete.delete();
        }
        MMLogger.logInfo("Deleting Thumbnail File ", filePath);

    }

    /**
     * customized job request to delete job from the db.
     * 
     * @param currJob
     */
    private void deleteJobFromDB(Job currJob) {
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        // Deletes by the "id" field, matching how jobs are fetched elsewhere.
        dbService.DeleteById(Job.class, "id", currJob.id);

    }

    /**
     * customized job request to get all jobs
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<List<Job>> getAllJobs(MMRequestJob request) {
        MMDataResult<List<Job>> ret = new MMDataResult<List<Job>>();

        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        ret.successful = true;
        ret.theData = dbService.Get(Job.class);
        // Each job gets its user reloaded by ID, one extra lookup per job.
        for (Job job : ret.theData) {
            job.setXeroxUser(getXeroxUserById(job));
        }
        return ret;
    }

    /**
     * customized job request to get all pending jobs.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<List<Job>> getPendingJobs(MMRequestJob request) {

        MMDataResult<List<Job>> ret = new MMDataResult<List<Job>>();

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Query query = dbs.ObjectContainer().query();
        query.constrain(Job.class);
        // Pending jobs are those with status 3.
        query.descend("status").constrain(Job.PENDING);
        ret.theData = query.execute();

        return ret;
    }

    /**
     * customized job request to get all draft jobs.
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<List<Job>> getDraftJobs(MMRequestJob request) {

        MMDataResult<List<Job>> ret = new MMDataResult<List<Job>>();

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Query query = dbs.ObjectContainer().query();
        query.constrain(Job.class);
        query.descend("status").constrain(Job.DRAFT);
        ret.theData = query.execute();

        return ret;
    }

    /**
     * customized job request to get all sent jobs
     * 
     * @param request
     * @return {@link MMDataResult}
     */
    private MMDataResult<List<Job>> getSentJobs(MMRequestJob request) {

        MMDataResult<List<Job>> ret = new MMDataResult<List<Job>>();

        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Query query = dbs.ObjectContainer().query();
        query.constrain(Job.class);
        // Sent jobs are those with status 4.
        query.descend("status").constrain(Job.SENT);
        ret.theData = query.execute();

        return ret;
    }

    /**
     * Returns every stored Document whose docFilePath equals the given path, used to tell whether
     * a file is shared.
     */
    private List<Document> getDocumentsHavingDocumentPath(String docPath) {
        MMDataResult<List<Document>> ret = new MMDataResult<List<Document>>();
        MMDbService dbs = new MMDbService();
        dbs.setActivationDepth(DB_ACCESS_ACTIVATION_LEVEL);
        Query query = dbs.ObjectContainer().query();
        query.constrain(Document.class);
        query.descend("docFilePath").constrain(docPath);
        ret.theData = query.execute();
        return ret.theData;
    }

}
