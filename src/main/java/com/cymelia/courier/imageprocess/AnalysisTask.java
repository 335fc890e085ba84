/*
 * Finds a page's border in an image file in the background and returns the image size and four
 * corner points as Bounds. doInBackground builds a three-node Graph that reads the file, converts
 * it to a gray color space and runs border detection, with an InfoWriter collecting the detector's
 * output. The finally block re-encrypts the source file and releases the graph on every path,
 * including when the graph throws.
 */
package com.cymelia.courier.imageprocess;

import android.graphics.Point;

import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.i2s.Graph;
import com.cymelia.i2s.GraphException;
import com.cymelia.i2s.InfoWriter;
import com.cymelia.i2s.InvalidGraphException;
import com.cymelia.i2s.PortSetRef;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AnalysisTask extends DelegatingAsyncTask<String, Integer, Bounds> {

    private static final String LOG_TAG = AnalysisTask.class.getName();

    @Override
    protected Bounds doInBackground(String... params) {
        File source = new File(params[0]);
        Graph g = new Graph();
        try {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("filename", source.getPath());
            // Each addNode takes the previous node's port set, which chains the nodes in order;
            // args is reused, so it is cleared to keep one node's settings out of the next.
            PortSetRef ps = g.addNode("xeng!readimage", args);
            args.clear();
            args.put("outspace", "sgray");
            ps = g.addNode("xeng!cspace", args, ps);
            args.clear();
            ps = g.addNode("xengopencv!PageBorderDetection", args, ps);
            InfoWriter info = new InfoWriter();
            // The writer reads the detector's first output port, and getData is only read after
            // execute has run the graph.
            g.addWriter(info, ps.get(0));
            g.execute();
            Map<String, Object>[] data = info.getData();
            // only a single result with 4 corner points and a 2 value size is usable
            if (data != null && data.length == 1) {
                if (data[0].containsKey("corners") && data[0].get("corners") instanceof int[]) {
                    // The eight ints are x then y for upper-left, upper-right, lower-left and
                    // lower-right, the same order the Bounds constructor takes; size[0] is the
                    // width and size[1] the height.
                    int[] corners = (int[]) data[0].get("corners");
                    if (corners.length == 8) {
                        if (data[0].containsKey("size") && data[0].get("size") instanceof int[]) {
                            int[] size = (int[]) data[0].get("size");
                            if (size.length == 2)
                                return new Bounds(size[0], size[1], new Point(corners[0], corners[1]),
                                        new Point(corners[2], corners[3]), new Point(corners[4], corners[5]),
                                        new Point(corners[6], corners[7]));
                        }
                    }
                }
            }
        } catch (GraphException ge) {
            MMLogger.logError(LOG_TAG, "Error in processing", ge);
        } catch (InvalidGraphException ige) {
            MMLogger.logError(LOG_TAG, "Error in processing", ige);
        } finally {
            // encrypted stays false if encodeFile throws any exception, and the return inside this
            // finally block then replaces any Bounds already being returned, so the caller gets
            // null.
            boolean encrypted = false;
            try {
                MMAESEncryption.encodeFile(params[0]);
                encrypted = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            g.release();
            if (!encrypted) {
                MMLogger.logError(LOG_TAG, "Source image could not be encrypted again", null);
                return null;
            }
        }
        // Reached when the graph threw or its output had no single result with eight corner values
        // and two size values.
        return null;
    }


}
