/*
 * Part of the stand-in for the admin portal (see StubServer): a brand's package and stylesheet,
 * as BrandSelectionActivity and DownloadFile fetch them:
 *   <portal>/Brands/<brand>/Android/<density folder>/en-US.zip                      the brand's package folder, zipped on request
 *   <portal>/Brands/<brand>/Android/<density folder>/android_safecourier_stylesheet.json   the stylesheet from that folder
 * Every density folder is served from the brand's one package folder.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Catalogue.Entry;
import stubserver.StubServer.Reply;

final class Portal implements HttpHandler {

    private static final String STYLESHEET = "android_safecourier_stylesheet.json";

    private final Catalogue catalogue;

    Portal(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /portal/Brands/<brand>/Android/<density>/<file>
        String[] path = StubServer.path(exchange).split("/");
        Entry brand = path.length == 7 && path[2].equals("Brands") && path[4].equals("Android") ? catalogue.brand(path[3]) : null;
        Reply reply;
        if (brand == null) {
            reply = Reply.text(404, "text/plain", "no such brand package");
        } else if (path[6].equals(STYLESHEET)) {
            reply = new Reply(200, "application/json", Files.readAllBytes(new File(catalogue.packageDir(brand), STYLESHEET).toPath()));
        } else if (path[6].endsWith(".zip")) {
            reply = new Reply(200, "application/zip", zip(catalogue.packageDir(brand)));
        } else {
            reply = Reply.text(404, "text/plain", "no such file");
        }
        StubServer.send(exchange, reply);
    }

    /** The files of the folder, at the root of the zip. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
