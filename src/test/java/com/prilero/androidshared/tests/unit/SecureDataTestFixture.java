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
}
