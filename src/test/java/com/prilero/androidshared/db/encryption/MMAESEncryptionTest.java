/*
 * Encodes a small file in place, checks that its bytes changed, then decodes it and checks that
 * they are back exactly as written. Both calls take only a path, so the same file is read and
 * overwritten each time.
 */
package com.prilero.androidshared.db.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MMAESEncryptionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The screens set the shared context the encryption reads its key from; here the test does. */
    @Before
    public void appContext() {
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fileIsEncryptedInPlaceAndDecryptedBack() throws Exception {
        byte[] page = "a page of some bytes".getBytes("UTF-8");
        // The .jpg name aside, the content is plain text bytes.
        File f = tmp.newFile("page.jpg");
        Files.write(f.toPath(), page);
        MMAESEncryption.encodeFile(f.getPath());
        // This check only shows that encoding changed the bytes, not how.
        assertFalse(Arrays.equals(page, Files.readAllBytes(f.toPath())));
        MMAESEncryption.decodeFile(f.getPath());
        assertArrayEquals(page, Files.readAllBytes(f.toPath()));
    }
}
