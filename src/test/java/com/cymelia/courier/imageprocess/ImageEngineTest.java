/*
 * Exercises the imageprocess tasks by calling their doInBackground directly, plus one Graph
 * assembled by hand, on JPEGs written with ImageIO. Analysis reports the full image as page
 * bounds, and full processing with no bounds keeps the image width. Document creation writes an
 * encrypted PDF for the colour document and an encrypted TIFF for the other, named by job id and
 * document index. Inputs to the processing, creation and container tasks are encrypted first,
 * while AnalysisTask is handed a plain JPEG. Unreadable input makes the analysis and container
 * tasks return null.
 */
package com.cymelia.courier.imageprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Point;

import com.cymelia.courier.model.xerox.Document;
import com.cymelia.courier.model.xerox.Job;
import com.cymelia.courier.model.xerox.Page;
import com.cymelia.courier.utils.ImageReadWriteManager;
import com.cymelia.i2s.Graph;
import com.cymelia.i2s.GraphException;
import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** The image engine (its stand-in) as the app's imageprocess tasks run it. */
@RunWith(RobolectricTestRunner.class)
public class ImageEngineTest {

    /**
     * Scratch directory for the source JPEGs and the outputs, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The screens set the shared context the encryption reads its key from; here the test does. */
    @Before
    public void appContext() {
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    private static File jpeg(File f, int w, int h) throws Exception {
        // A new TYPE_INT_RGB image is all zeros, so this writes a black w by h JPEG. Only its size
        // and that it decodes matter.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    @Test
    public void analysisFindsTheWholeImageAsThePage() throws Exception {
        // For a 300 by 200 image the bounds span the whole picture. The corners are (0,0) and
        // (299,199), so the last pixel is inclusive.
        Bounds b = new AnalysisTask().doInBackground(jpeg(tmp.newFile("p.jpg"), 300, 200).getPath());
        assertEquals(300, b.getWidth());
        assertEquals(200, b.getHeight());
        assertEquals(new Point(0, 0), b.getULPoint());
        assertEquals(new Point(299, 199), b.getLRPoint());
    }

    @Test
    public void unreadableImageFailsWithItsMessage() throws Exception {
        // A .jpg file holding text, so decoding fails inside the read node.
        File bad = tmp.newFile("bad.jpg");
        new FileOutputStream(bad).write("not an image".getBytes());
        Graph g = new Graph();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("filename", bad.getPath());
        // A two-node graph: readimage, given the filename, feeds PageBorderDetection, which gets
        // no arguments. execute must throw a GraphException whose message names the bad file.
        g.addNode("xengopencv!PageBorderDetection", Collections.<String, Object>emptyMap(), g.addNode("xeng!readimage", args));
        try {
            g.execute();
            fail();
        } catch (GraphException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(bad.getPath()));
        }
        // The task does not let the failure escape and returns null instead.
        assertNull(new AnalysisTask().doInBackground(bad.getPath()));
    }

    @Test
    public void documentsBecomeAPdfAndATiffPageByPage() throws Exception {
        // Job J1 with a colour document and then a black-and-white one. Each has two edited pages,
        // 300 and 400 pixels wide.
        Job job = new Job();
        job.id = "J1";
        for (boolean color : new boolean[] { true, false }) {
            Document doc = new Document();
            doc.color = color;
            doc.isDocEdited = true;
            for (int i = 0; i < 2; i++) {
                Page p = new Page();
                p.fileName = (color ? "c" : "b") + i;
                // The task is given only fileName, so each page file is written at the edited path
                // ImageReadWriteManager gives for that name.
                String path = ImageReadWriteManager.getFilePath(p.fileName, "edited");
                MMAESEncryption.encodeFile(jpeg(new File(path), 300 + i * 100, 400).getPath());
                doc.pages.add(p);
            }
            job.documentList.add(doc);
        }
        DocumentCreationTask.DocumentCreationRequest req = new DocumentCreationTask().doInBackground(
                new DocumentCreationTask.DocumentCreationRequest(job, null));
        assertTrue(req.getStatus());

        // The document's index picks the name: the colour one at 0 becomes J1_0.pdf and the other
        // at 1 becomes J1_1.tif.
        String pdf = job.documentList.get(0).docFilePath, tif = job.documentList.get(1).docFilePath;
        assertTrue(pdf.endsWith("J1_0.pdf") && tif.endsWith("J1_1.tif"));
        // The outputs are written encrypted, so they are decrypted at the same paths before PDFBox
        // and ImageIO read them.
        MMAESEncryption.decodeFile(pdf);
        MMAESEncryption.decodeFile(tif);
        PDDocument d = PDDocument.load(new File(pdf));
        assertEquals(2, d.getNumberOfPages());
        d.close();
        ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
        r.setInput(ImageIO.createImageInputStream(new File(tif)));
        // The TIFF has two pages. Page 1 is 400 wide, like its source, so each page keeps its own
        // size.
        assertEquals(2, r.getNumImages(true));
        assertEquals(400, r.getWidth(1));
    }

    @Test
    public void aRequestWithoutBoundsProcessesTheWholeImage() throws Exception {
        File source = jpeg(tmp.newFile("s.jpg"), 300, 200), target = new File(tmp.getRoot(), "t.jpg");
        MMAESEncryption.encodeFile(source.getPath());
        assertTrue(new FullProcessingTask().doInBackground(new FullProcessingTask.FullProcessingRequest(
                source, target, FullProcessingTask.PHOTO, 0, 0, 1.0, 1.0, 90)) != null);
        // ImageIO reads the target as is, so this output is written unencrypted and keeps the
        // source's 300-pixel width.
        assertEquals(300, ImageIO.read(target).getWidth());
    }

    @Test
    public void aPdfOrTiffWithAPageThatCannotBeReadFailsAndIsNotKept() throws Exception {
        // One readable image and one text file, both encrypted, so only the second fails, at
        // decoding.
        File good = jpeg(tmp.newFile("g.jpg"), 300, 200), bad = tmp.newFile("b.jpg");
        new FileOutputStream(bad).write("not an image".getBytes());
        MMAESEncryption.encodeFile(good.getPath());
        MMAESEncryption.encodeFile(bad.getPath());
        File[] sources = { good, bad };
        File pdf = new File(tmp.getRoot(), "r.pdf"), tif = new File(tmp.getRoot(), "r.tif");
        assertNull(new PdfContainerTask().doInBackground(new PdfContainerTask.PdfContainerRequest(sources, pdf)));
        assertNull(new TiffContainerTask().doInBackground(new TiffContainerTask.TiffContainerRequest(sources, tif)));
        // Neither container task leaves a partial file behind when a page fails.
        assertTrue(!pdf.exists() && !tif.exists());
    }
}
