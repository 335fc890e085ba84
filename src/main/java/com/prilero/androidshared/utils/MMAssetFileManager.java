/*
 * Reads a text file and returns its contents as a UTF-8 string, choosing the source by the global
 * test mode. In TEST mode it reads from an ./assets folder relative to the working directory using
 * plain Java file I/O. Otherwise it opens the asset through the shared static Context, which must
 * be set before the first call. Both paths log an I/O failure and return null instead of throwing.
 */
package com.prilero.androidshared.utils;

import com.prilero.androidshared.tests.TestAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MMAssetFileManager extends MMAbstractApplicationAdapter {

    public String getContentsOfFileAsString(String fqFileName) {
        return TestAdapter.testMode == TestAdapter.TestModes.TEST ? getFromJavaFileSystem(fqFileName) : getFromAndroidFileSystem(fqFileName);
    }

    private String getFromAndroidFileSystem(String fqFileName) {
        try (InputStream is = context.getAssets().open(String.format("%s", fqFileName))) {


            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Copies one byte at a time until read() returns -1 at end of stream, then decodes the
            // whole buffer at once so multi-byte UTF-8 characters are never split.
            int aByte = is.read();

            while(aByte != -1){
                bos.write(aByte);

                aByte = is.read();
            }

            return bos.toString("UTF-8");

        } catch (IOException e) {
            MMLogger.logError(this.getClass().getSimpleName(), "Error occurred", e);
        }

        return null;
    }

    private String getFromJavaFileSystem(String fqFileName) {
        String pathToData = "./assets";

        File file = new File(String.format("%s/%s", pathToData, fqFileName));

        try {
            FileInputStream fos = new FileInputStream(file);
            byte[] fileData = new byte[fos.available()];
            fos.read(fileData);
            String s = new String(fileData, "UTF-8");
            fos.close();

            return s;
        } catch (FileNotFoundException e) {
            MMLogger.logError(this.getClass().getSimpleName(), "Error occurred", e);
        } catch (IOException e) {
            MMLogger.logError(this.getClass().getSimpleName(), "Error occurred", e);
        }

        return null;
    }
}
