package com.cymelia.courier.imageprocess;

import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.i2s.Graph;
import com.cymelia.i2s.GraphException;
import com.cymelia.i2s.InvalidGraphException;
import com.cymelia.i2s.PortSetRef;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one output file for each edited document in a job.
 */
public class DocumentCreationTask extends
        DelegatingAsyncTask<DocumentCreationTask.DocumentCreationRequest, Integer, DocumentCreationTask.DocumentCreationRequest> {

    private static final String LOG_TAG = PdfContainerTask.class.getName();

    @Override
    protected DocumentCreationRequest doInBackground(DocumentCreationRequest... params) {
        DocumentCreationRequest req = params[0];
        Job job = req.getJob();
        ImageReadWriteManager mImgReadWriteManager = req.getImgReadWriteManager();
        boolean anyFailed = false;
        // Documents that are not edited are skipped. Once any document fails, status stays false
        // for the rest of the loop.
        for (int i = 0; i < job.documentList.size(); i++) {
            Document doc = job.documentList.get(i);
            boolean docCreationStatus;
            if (doc.isDocEdited) {
                docCreationStatus = createDoc(job.id, mImgReadWriteManager, doc, i, req);
                if (!docCreationStatus)
                    anyFailed = true;
            }
            req.status = !anyFailed;
        }
        return req;
    }

    /**
     * Method for creation of the document
     * 
     * @param jobId
     * @param imgRWManager
     * @param document
     * @param posInt
     * @param req
     * @return false if the document could not be created or encrypted
     */
    public boolean createDoc(String jobId, ImageReadWriteManager imgRWManager, Document document, int posInt,
            DocumentCreationRequest req) {

        // Create an output file in the docs directory
        // (jobid_docPosition)
        String resultDoc;

        // Colour documents become PDF and others become TIFF, named jobId_position, for example
        // "J1_0.pdf".
        if (document.color)
            resultDoc = jobId + "_" + posInt + ".pdf";
        else
            resultDoc = jobId + "_" + posInt + ".tif";
        File shareFile = new File(ImageReadWriteManager.getDirPath("docs"), resultDoc);
        // The path is set before any page is written, even if the document is never generated.
        document.docFilePath = shareFile.getPath();

        // Generate the source files array for the output doc
        File[] sources = generateSources(document, req);
        boolean pagesEncrypted = true;

        // Check if doc generation required by checking if there are some
        // sources to work with
        if (sources.length > 0) {
            // Each page is decrypted, written into the document, and then encrypted again, one
            // page at a time.
            for (int idx = 0; idx < sources.length; idx++) {
                // decrypting the pages before making the document
                boolean decoded = false;
                try {
                    MMAESEncryption.decodeFile(sources[idx].getPath());
                    decoded = true;
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A page that could not be decrypted is still encrypted: only the part document
                // is encrypted, and the document fails.
                if (!decoded) {
                    try {
                        MMAESEncryption.encodeFile(document.docFilePath);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return false;
                }

                Graph g = new Graph();
                try {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("filename", sources[idx].getPath());
                    args.put("compressed", true);
                    PortSetRef ps = g.addNode("xeng!readimage", args);
                    args.clear();
                    args.put("filename", document.docFilePath);
                    // The first page creates the file and later pages are appended to it, so page
                    // order follows the order in the pages list.
                    if (idx != 0)
                        args.put("append", true);
                    args.put("mediafit", true);
                    if (document.color)
                        g.addNode("xengpdf!writepdf", args, ps);
                    else
                        g.addNode("xeng!writetif", args, ps);
                    args.clear();
                    g.execute();
                    req.result = shareFile;
                } catch (GraphException ge) {
                    MMLogger.logError(LOG_TAG, "Error in processing", ge);
                    // An early return re-encrypts this page and the result document, and
                    // leaves the output partly written.
                    encodeAfterFailure(sources[idx].getPath(), document.docFilePath);
                    return false;
                } catch (InvalidGraphException ige) {
                    MMLogger.logError(LOG_TAG, "Error in processing", ige);
                    encodeAfterFailure(sources[idx].getPath(), document.docFilePath);
                    return false;
                } finally {
                    g.release();
                }
                // encrypting the pages after making the document
                try {
                    MMAESEncryption.encodeFile(sources[idx].getPath());
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    pagesEncrypted = false;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    pagesEncrypted = false;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    pagesEncrypted = false;
                }
            }
            // encrypting the result document after making it
            try {
                // A failure to encrypt the finished document is reported as a failure of that
                // document.
                MMAESEncryption.encodeFile(document.docFilePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return pagesEncrypted;
    }

    private void encodeAfterFailure(String pagePath, String docPath) {
        try {
            MMAESEncryption.encodeFile(pagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MMAESEncryption.encodeFile(docPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for generating the sources to be used in the doc generation images
     * with the doc
     * 
     * @param document
     * @param req
     */
    public File[] generateSources(Document document, DocumentCreationRequest req) {
        // Fetch the edited image of every page of the document
        File[] sources = new File[document.pages.size()];
        for (int i = 0; i < document.pages.size(); i++) {
            sources[i] = new File(ImageReadWriteManager.getFilePath(document.pages.get(i).fileName, "edited"));
        }
        return sources;
    }

    /**
     * Inner class that represents a request to create the documents
     * of a job
     */
    public static class DocumentCreationRequest {
        private File[] sources;
        private File result;
        private Job job;
        private boolean status;
        private ImageReadWriteManager mImgReadWiteManager;

        public DocumentCreationRequest(Job currentJob, ImageReadWriteManager mMgReadWiteManager) {
            this.mImgReadWiteManager = mMgReadWiteManager;
            this.job = currentJob;
        }

        public File getResult() {
            return result;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public boolean getStatus() {
            return status;
        }

        public Job getJob() {
            return job;
        }

        public ImageReadWriteManager getImgReadWriteManager() {
            return mImgReadWiteManager;
        }

    }

}
