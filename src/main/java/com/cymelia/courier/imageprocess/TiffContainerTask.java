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

public class TiffContainerTask extends
		DelegatingAsyncTask<TiffContainerTask.TiffContainerRequest, Integer, TiffContainerTask.TiffContainerRequest> {

	private static final String LOG_TAG = TiffContainerTask.class.getName();

	@Override
	protected TiffContainerRequest doInBackground(TiffContainerRequest... params) {

		TiffContainerRequest req = params[0];
		MMLogger.logInfo(LOG_TAG, "Making tiff " + params[0].getResult());
		File[] sources = req.getSources();

		// Each source is decrypted, appended to the result TIFF and re-encrypted in turn, so only
		// one source sits decrypted at a time.
		boolean pageFailed = false;
		for (int idx = 0; idx < sources.length; idx++) {
			// decrypt source file
			try {
				MMAESEncryption.decodeFile(sources[idx].getPath());
			} catch (FileNotFoundException e1) {
				pageFailed = true;
				e1.printStackTrace();
				continue;
			} catch (IOException e) {
				pageFailed = true;
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				pageFailed = true;
				e.printStackTrace();
				continue;
			}

			// Step1. Creating a graph
			Graph g = new Graph();

			try {
				// To provide parameters and also as variable for io ports for process
				Map<String, Object> args = new HashMap<String, Object>();

				// Step2. Add read image process
				args.put("filename", sources[idx].getPath());
				args.put("compressed", true);
				PortSetRef ps = g.addNode("xeng!readimage", args);
				args.clear();

				// Step3. Add process to write the image
				// The output of READIMAGE PR is given as input to this node
				args.put("filename", req.getResult().getPath());
				// The first page creates the file and later pages append to it, so source order
				// sets page order.
				if (idx != 0) {
					args.put("append", true);
				}
				args.put("mediafit", true);
				g.addNode("xeng!writetif", args, ps);
				args.clear();

				// Step4. Execute the graph i.e., run the graph
				g.execute();

			} catch (GraphException ge) {
				// Errors are logged and the loop moves on, so every source is encrypted again; the
				// TIFF then fails as a whole below.
				MMLogger.logError(LOG_TAG, "Error in processing" ,ge);
				pageFailed = true;
			} catch (InvalidGraphException ige) {
				MMLogger.logError(LOG_TAG, "Error in processing" ,ige);
				pageFailed = true;
			} finally {
				// Destroying the graph, Any graph when created has a set of resources associated
				// with it. Release will free those resources. Note that it is upto the program to
				// release when the resources are not required.
				g.release();
			}

			// encrypt source file
			try {
				MMAESEncryption.encodeFile(sources[idx].getPath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A TIFF missing a page is deleted and reported as a failure.
		if (pageFailed) {
			req.getResult().delete();
			return null;
		}
		// encrypt result file
		try {
			// The result is encrypted once, after every page has been written; encrypting it
			// earlier would break the appends.
			MMAESEncryption.encodeFile(req.getResult().getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			req.getResult().delete();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			req.getResult().delete();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			req.getResult().delete();
			return null;
		}
		return req;
	}

	/**
	 * Sources are read in array order; an empty array leaves only the result encryption step to
	 * run.
	 */
	public static class TiffContainerRequest {
		private File[] sources;
		private File result;

		public TiffContainerRequest(File[] sources, File result) {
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
