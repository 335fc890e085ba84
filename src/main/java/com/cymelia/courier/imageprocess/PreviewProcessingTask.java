/*
 * Decrypts one encrypted image in place, builds a single-node graph whose node is chosen by the
 * request's operation code, and runs it to write a preview to the target path. The request carries
 * the source and target files, the crop corners as relative points, the output size and the
 * rotation angle, and doInBackground turns these into the argument map the node reads. Once
 * decryption has succeeded, re-encryption of the source sits in a finally block, so it runs
 * whether the graph succeeds or fails. Returning the request means success, and null means any
 * failure.
 */
package com.cymelia.courier.imageprocess;

import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.i2s.Graph;
import com.cymelia.i2s.GraphException;
import com.cymelia.i2s.InvalidGraphException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PreviewProcessingTask extends
		DelegatingAsyncTask<PreviewProcessingTask.PreviewProcessingRequest, Integer, PreviewProcessingTask.PreviewProcessingRequest> {

	private static final String LOG_TAG = FullProcessingTask.class.getName();

	/**
	 * Operation codes matched against the request's op below; any other value adds no node, so the
	 * graph runs empty.
	 */
	public static final int ORIGINAL = 0;
	public static final int PHOTO = 1;
	public static final int DOC = 2;
	public static final int GRAY = 3;
	public static final int WHITEBOARD = 4;

	@Override
	protected PreviewProcessingRequest doInBackground(PreviewProcessingRequest... params) {

		// Only the first request is processed; any further arguments are ignored.
		PreviewProcessingRequest req = params[0];
		// The path string is kept so the same file can be encrypted again in the finally block.
		String filePath = req.getSource().toString();
		// decrypt source file
		try {
			// The source is decrypted in place so the graph can read it; a failure here is
			// printed and the task ends with a null result.
			MMAESEncryption.decodeFile(filePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Creating a graph
		// A graph is empty when its created
		Graph g = new Graph();

		try {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("ifile", req.getSource().getPath());

			Bounds bounds = req.getBounds();
			// Corners are flattened as upper-left, upper-right, lower-left, lower-right, each x
			// then y, giving eight values; bounds must be set, which only the seven-argument
			// constructor does.
			Double[] corners = new Double[]{ (double) bounds.getULPointAsRelative().x,
					(double) bounds.getULPointAsRelative().y,
					(double) bounds.getURPointAsRelative().x,
					(double) bounds.getURPointAsRelative().y,
					(double) bounds.getLLPointAsRelative().x,
					(double) bounds.getLLPointAsRelative().y,
					(double) bounds.getLRPointAsRelative().x,
					(double) bounds.getLRPointAsRelative().y};
			args.put("fcorners", corners);
			MMLogger.logInfo("Preview Image", "Resolution "+ req.getWidth() + "x" + req.getHeight());
			// Width and height come from the seven-argument constructor; the four-argument one
			// leaves both at zero.
			args.put("size", new Integer[] { req.getWidth(), req.getHeight() });
			args.put("angle", req.getAngle());

			switch (req.getOperation()) {
			case ORIGINAL:
				args.put("ofile", req.getTarget().getPath());
				g.addNode("xedag!original_pr", args);
				break;
			case PHOTO:
				args.put("ofile", req.getTarget().getPath());
				g.addNode("xedag!photo_pr", args);
				break;
			case DOC:
				// Document mode asks for three outputs, for example target /x/p.jpg gives
				// /x/p.jpg.lo, /x/p.jpg.md and /x/p.jpg.hi, and passes three k values with them.
				args.put("ofile", new String[]{
						req.getTarget().getPath() + ".lo",
						req.getTarget().getPath() + ".md",
						req.getTarget().getPath() + ".hi" });
				args.put("k", new Double[] { 0.05, 0.15, 0.25 });
				g.addNode("xedag!document_pr", args);
				break;
			case GRAY:
				args.put("ofile", req.getTarget().getPath());
				g.addNode("xedag!gray_pr", args);
				break;
			case WHITEBOARD:
				args.put("ofile", req.getTarget().getPath());
				g.addNode("xedag!whiteboard_pr", args);
				break;
			default:
				break;
			}
			args.clear();

			// Execute the graph i.e., run the graph
			g.execute();

		} catch (GraphException ge) {
			MMLogger.logError(LOG_TAG, "Error in preview processing" ,ge);
			// Nulling req makes the method return null as the failure signal, while the finally
			// block still re-encrypts the source and releases the graph.
			req = null;
		} catch (InvalidGraphException ige) {
			MMLogger.logError(LOG_TAG, "Error in preview processing" ,ige);
			req = null;
		} finally {
			try {
				// Runs after success and after graph errors, so the source is not left decrypted;
				// a failure here also turns the result into null.
				MMAESEncryption.encodeFile(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				req = null;
			} catch (IOException e) {
				e.printStackTrace();
				req = null;
			} catch (Exception e) {
				e.printStackTrace();
				req = null;
			}
			// Frees the graph's resources after re-encryption, whatever the outcome.
			g.release();
		}
		return req;
	}

	/**
	 * Holder for one preview job; its fields are set only by the constructors and never changed.
	 */
	public static class PreviewProcessingRequest {
		private Bounds bounds;
		private File source;
		private File target;
		private int op;
		private int angle;
		private int width;
		private int height;

		public PreviewProcessingRequest(File source, File target, int op, int angle) {
			this.source = source;
			this.target = target;
			this.op = op;
			this.bounds = null;
			this.angle = angle;
		}

		/**
		 * Full constructor; doInBackground reads every field it sets, including bounds and the
		 * output size.
		 */
		public PreviewProcessingRequest(File source, File target, int op, Bounds bounds,
				int angle, int width, int height) {
			this.source = source;
			this.target = target;
			this.op = op;
			this.bounds = bounds;
			this.angle = angle;
			this.width = width;
			this.height = height;
		}

		public Bounds getBounds() {
			return bounds;
		}

		public File getSource() {
			return source;
		}

		public File getTarget() {
			return target;
		}

		public int getOperation() {
			return op;
		}

		public int getAngle() {
			return angle;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
