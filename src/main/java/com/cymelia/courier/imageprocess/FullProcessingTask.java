/*
 * Applies one of five enhancement modes to an image file in the background and writes the result
 * to a target file. doInBackground decrypts the source in place, then builds and executes a
 * one-node Graph from the request's mode, corners, angle and mode-specific settings. The finally
 * block then re-encrypts the source and releases the graph. The task returns the same request on
 * success, and null if decryption or the graph fails.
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

public class FullProcessingTask extends
        DelegatingAsyncTask<FullProcessingTask.FullProcessingRequest, Integer, FullProcessingTask.FullProcessingRequest> {

    private static final String LOG_TAG = FullProcessingTask.class.getName();

    /**
     * Operation codes for the request's op; the switch below maps each one to a graph node.
     */
    public static final int ORIGINAL = 0;
    public static final int PHOTO = 1;
    public static final int DOC = 2;
    public static final int GRAY = 3;
    public static final int WHITEBOARD = 4;

    /**
     * Levels for the request's k field, each mapped to a float k value in the DOC case.
     */
    public static final int BINARIZATION_LEVEL_LOW = 0;
    public static final int BINARIZATION_LEVEL_MEDIUM = 1;
    public static final int BINARIZATION_LEVEL_HIGH = 2;

    @Override
    protected FullProcessingRequest doInBackground(FullProcessingRequest... params) {
        FullProcessingRequest req = params[0];
        // decrypting the image before edit work
        try {
            // If decryption throws, the task returns null before any graph is built, and the
            // source is not encrypted again here.
            MMAESEncryption.decodeFile(req.getSource().getPath());
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        Graph g = new Graph();
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            // The graph node reads ifile and writes ofile; only the source is re-encrypted below,
            // and the target is left as the node wrote it.
            args.put("ifile", req.getSource().getPath());
            // A request built without bounds passes no corners, so the whole image is processed.
            final Bounds bounds = req.getBounds();
            if (bounds != null) {
                // Corners go as eight values, x then y, in the order UL, UR, LL, LR.
                args.put("corners", new Integer[] { bounds.getULPoint().x, bounds.getULPoint().y, // UL
                        // point
                        bounds.getURPoint().x, bounds.getURPoint().y, // UR point
                        bounds.getLLPoint().x, bounds.getLLPoint().y, // LL point
                        bounds.getLRPoint().x, bounds.getLRPoint().y, // LR point
                });
            }
            args.put("ofile", req.getTarget().getPath());
            args.put("angle", req.getAngle());
            /*
             * For scaling and quality.
             */

            switch (req.getOperation()) {
                case ORIGINAL:
                    args.put("scale", req.scale);
                    args.put("quality", req.quality);
                    g.addNode("xedag!original", args);
                    break;
                case PHOTO:
                    args.put("gamma", req.getGamma());
                    args.put("scale", req.scale);
                    args.put("quality", req.quality);
                    g.addNode("xedag!photo", args);
                    break;
                case DOC:
                    // The level selects the threshold, e.g. BINARIZATION_LEVEL_MEDIUM gives k
                    // 0.15; any other level leaves k out of the arguments.
                    switch (req.getBinarizationLevel()) {
                        case BINARIZATION_LEVEL_LOW:
                            args.put("k", 0.05f);
                            break;
                        case BINARIZATION_LEVEL_MEDIUM:
                            args.put("k", 0.15f);
                            break;
                        case BINARIZATION_LEVEL_HIGH:
                            args.put("k", 0.25f);
                            break;
                    }
                    g.addNode("xedag!document", args);
                    break;
                case GRAY:
                    args.put("gamma", req.getGamma());
                    args.put("scale", req.scale);
                    args.put("quality", req.quality);
                    g.addNode("xedag!gray", args);
                    break;
                case WHITEBOARD:
                    args.put("scale", req.scale);
                    args.put("quality", req.quality);
                    g.addNode("xedag!whiteboard", args);
                    break;
            }
            args.clear();
            g.execute();
        } catch (GraphException ge) {
            MMLogger.logError(LOG_TAG, "Error in processing", ge);
            return null;
        } catch (InvalidGraphException ige) {
            MMLogger.logError(LOG_TAG, "Error in processing", ige);
            return null;
        } finally {
            // encrypting image after the edit work is done
            try {
                // A failure here is only printed; it does not change the value returned.
                MMAESEncryption.encodeFile(req.getSource().getPath());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            g.release();

        }

        // Success returns the same request object that was passed in, now with its target written.
        return req;
    }

    /**
     * The settings for one processing run, read by doInBackground.
     */
    public static class FullProcessingRequest {
        private File source;
        private File target;
        private int op;
        private Bounds bounds;
        /**
         * Holds a binarization level constant, not the k value given to the graph.
         */
        private int k;
        private double gamma;
        private int angle;
        /**
         * The outer task reads scale and quality as fields directly, because they have no getters.
         */
        private double scale;
        private int quality;

        public FullProcessingRequest(File source, File target, int op, int angle, int k, double gamma, Bounds bounds,
                double scale, int quality) {
            this.source = source;
            this.target = target;
            this.op = op;
            this.bounds = bounds;
            this.k = k;
            this.gamma = gamma;
            this.angle = angle;
            this.scale = scale;
            this.quality = quality;
        }

        // Request without bounds
        public FullProcessingRequest(File source, File target, int op, int angle, int k, double gamma, double scale,
                int quality) {
            this.source = source;
            this.target = target;
            this.op = op;
            // Null bounds mean no corners argument is sent.
            this.bounds = null;
            this.k = k;
            this.gamma = gamma;
            this.angle = angle;
            this.scale = scale;
            this.quality = quality;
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

        public int getBinarizationLevel() {
            return k;
        }

        public double getGamma() {
            return gamma;
        }

        public int getAngle() {
            return angle;
        }
    }
}
