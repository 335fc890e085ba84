/*
 * Checks that MMEncryptionUtils decrypts a seed-encrypted string back to the original with the
 * same seed, that encrypting one text twice gives different results, and that decrypting an
 * altered result throws IllegalArgumentException.
 */
package com.prilero.androidshared.tests.unit;

import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.prilero.androidshared.utils.MMEncryptionUtils;

import junit.framework.Assert;

import org.junit.Test;

public class SecureDataTestFixture extends MMAbstractIntegrationTestBase {
    @Test
    public void encryptThenDecryptString(){
        String theOriginalValue = "Darth Vader";
        String theSeed = "7891011";

        String theEncryptedValue = MMEncryptionUtils.encrypt(theSeed, theOriginalValue);
        String theDecryptedValue = MMEncryptionUtils.decrypt(theSeed, theEncryptedValue);

        Assert.assertEquals(theOriginalValue, theDecryptedValue);
    }

    @Test
    public void equalTextsEncryptDifferentlyAndAChangedOneIsRefused(){
        String theSeed = "7891011", theText = "Darth Vader";
        String once = MMEncryptionUtils.encrypt(theSeed, theText);
        Assert.assertFalse(once.equals(MMEncryptionUtils.encrypt(theSeed, theText)));

        char last = once.charAt(once.length() - 1);
        // Only the final character changes: '0' becomes '1' and anything else becomes '0', so the
        // altered string always differs from the original.
        String changed = once.substring(0, once.length() - 1) + (last == '0' ? '1' : '0');
        try {
            MMEncryptionUtils.decrypt(theSeed, changed);
            // Reached only if decrypt accepts the altered string.
            Assert.fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
