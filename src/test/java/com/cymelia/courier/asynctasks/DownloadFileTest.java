/*
 * Runs DownloadFile against the portal URL from StyleManager, first for a brand's zip package and
 * then for its stylesheet on its own, and checks how failures are reported. Each download runs the
 * task, waits for it with get, and idles the main looper so the task's message reaches the
 * handler. The last message is returned: arg1 is 1 on success and 0 on failure, and arg2 is 0 for
 * the package and 1 for the stylesheet in these tests.
 */
package com.cymelia.courier.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cymelia.whitelabel.framework.StyleManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A brand's package and stylesheet from the portal (the stand-in server), as brand selection downloads them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    /**
     * Copies of every message the handler receives, so a test reads the last one after idling.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles the message it hands over once handling returns, so a copy is
            // kept instead of the original.
            messages.add(Message.obtain(msg));
        }
    };

    private Message download(String brand, String file, boolean stylesheet) throws Exception {
        // Builds the package or stylesheet URL under the brand's Android xhdpi folder on the
        // portal.
        return downloadFrom(StyleManager.getAdminPortalUrl() + "/Brands/" + brand + "/Android/drawable-xhdpi/" + file, brand, stylesheet);
    }

    private Message downloadFrom(String url, String brand, boolean stylesheet) throws Exception {
        // get() waits for the background work; the result message is posted to the main looper,
        // which the idle then delivers.
        new DownloadFile(false, RuntimeEnvironment.getApplication(), handler, null, stylesheet, brand).execute(url).get();
        ShadowLooper.idleMainLooper();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void theBrandPackageIsUnzippedAndItsStylesheetParsedThenTheStylesheetAlone() throws Exception {
        Message zip = download("tempeuc", "en-US.zip", false);
        assertEquals(1, zip.arg1);
        assertEquals(0, zip.arg2);
        // The package is unzipped under the app's files directory, in a folder for the brand and
        // its language.
        File brandFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tempeuc/en-US");
        assertTrue(new File(brandFolder, "start_pressed.png").isFile());
        // The package's stylesheet was parsed into the shared style map.
        assertEquals("start.png", StyleManager.getShared().styleMap.get("startButtonObject").get("background-image"));

        // The unpacked stylesheet is deleted, so the next check depends on the separate download.
        new File(brandFolder, "android_safecourier_stylesheet.json").delete();
        Message stylesheet = download("tempeuc", "android_safecourier_stylesheet.json", true);
        assertEquals(1, stylesheet.arg1);
        assertEquals(1, stylesheet.arg2);
        // The color set by the downloaded stylesheet.
        assertEquals("#8C1D40", StyleManager.getShared().assetColor);
    }

    @Test
    public void anUnknownBrandFailsTheDownload() throws Exception {
        assertEquals(0, download("nobrand", "en-US.zip", false).arg1);
    }

    @Test
    public void aTruncatedPackageFailsTheDownload() throws Exception {
        // Fetches the real package, then serves only its first half with a matching length, so the
        // HTTP transfer itself succeeds and only the unzip can fail.
        byte[] zip = new URL(StyleManager.getAdminPortalUrl() + "/Brands/tempeuc/Android/drawable-xhdpi/en-US.zip").openStream().readAllBytes();
        final byte[] half = Arrays.copyOf(zip, zip.length / 2);
        // Port 0 lets the system choose a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, half.length);
            exchange.getResponseBody().write(half);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(0, downloadFrom("http://127.0.0.1:" + server.getAddress().getPort() + "/en-US.zip", "tempeuc", false).arg1);
        } finally {
            server.stop(0);
        }
    }
}
