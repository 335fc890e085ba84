/*
 * Builds one PDF from a list of encrypted page images in the background. For each page in order,
 * doInBackground decrypts the file in place, runs a Graph that reads it and writes it into the
 * result PDF, then re-encrypts the page. If any page fails, the PDF is deleted and null is
 * returned; otherwise the PDF itself is encrypted and the request is returned.
 */
package com.cymelia.courier.imageprocess;

import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.i2s.Graph;
import com.cymelia.i2s.GraphException;
import com.cymelia.i2s.InvalidGraphException;
import com.cymelia.i2s.PortSetRef;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PdfContainerTask extends
        DelegatingAsyncTask<PdfContainerTask.PdfContainerRequest, Integer, PdfContainerTask.PdfContainerRequest> {
    
	private static final String LOG_TAG = PdfContainerTask.class.getName();

    @Override
	protected PdfContainerRequest doInBackground(PdfContainerRequest... params) {
        PdfContainerRequest req = params[0];
        MMLogger.logInfo(LOG_TAG, "Making pdf " + params[0].getResult());
        File[] sources = req.getSources();
        // Set by any page that fails to decrypt or convert; it is checked only after every page
        // has been tried.
        boolean pageFailed = false;
        for (int idx = 0; idx < sources.length; idx++) {
            // decrypt the pages as a part of doc creation
            try {
                // A page that fails to decrypt is skipped by continue, so it is neither added to
                // the PDF nor encrypted again.
                MMAESEncryption.decodeFile(sources[idx].getPath());
            } catch (FileNotFoundException e1) {
                pageFailed = true;
                e1.printStackTrace();
                continue;
            } catch (IOException e1) {
                pageFailed = true;
                e1.printStackTrace();
                continue;
            } catch (Exception e1) {
                pageFailed = true;
                e1.printStackTrace();
                continue;
            }
            Graph g = new Graph();
            try {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("filename", sources[idx].getPath());
                args.put("compressed", true);
                PortSetRef ps = g.addNode("xeng!readimage", args);
                args.clear();
                args.put("filename", req.getResult().getPath());
                // The first page creates the file and later pages are appended, so three sources
                // give a three-page PDF in source order.
                if (idx != 0)
                    args.put("append", true);
                args.put("mediafit", true);
                g.addNode("xengpdf!writepdf", args, ps);
                args.clear();
                g.execute();
            } catch (GraphException ge) {
                // A failed page is logged and the loop carries on, so every page is encrypted
                // again; the PDF then fails as a whole below.
                MMLogger.logError(LOG_TAG, "Error in processing", ge);
                pageFailed = true;
            } catch (InvalidGraphException ige) {
                MMLogger.logError(LOG_TAG, "Error in processing", ige);
                pageFailed = true;
            } finally {
                g.release();
            }
            // A failure to re-encrypt a page is only printed; it does not fail the PDF.
            try {
                // recrypt the pages after making pdf
                MMAESEncryption.encodeFile(sources[idx].getPath());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // A PDF missing a page is deleted and reported as a failure.
        if (pageFailed) {
            // The caller sees null, as it does when encryption fails below.
            req.getResult().delete();
            return null;
        }
        // The finished PDF is encrypted in place as the last step; with no sources the loop does
        // nothing and this step comes straight away.
        try {
            MMAESEncryption.encodeFile(req.getResult().getPath());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            req.getResult().delete();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            req.getResult().delete();
            return null;
        } catch (Exception e1) {
            e1.printStackTrace();
            req.getResult().delete();
            return null;
        }

        // Success returns the same request, whose result file is now the encrypted PDF.
        return req;
    }

    /**
     * Inner class that represents a request to create pdf out of a collection
     * of images
     */
    public static class PdfContainerRequest {
        /**
         * Page images in the order they go into the PDF.
         */
        private File[] sources;
        private File result;

        public PdfContainerRequest(File[] sources, File result) {
            this.sources = sources;
            this.result = result;
        }

        public File[] getSources() {
            return sources;
        }

        public File getResult() {
            return result;
        }
    }
    
}
