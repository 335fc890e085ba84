/*
 * Checks that MMEnumExtensions.getEnumTypeForValue finds a Status constant from the value it
 * holds, and gives null for a value that no constant holds.
 */
package com.prilero.androidshared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MMEnumExtensionsTest {

    public enum Status {
        PENDING("3"), SENT("4");

        /**
         * The value each constant is found by: PENDING holds "3" and SENT holds "4".
         */
        public final String thisValue;

        Status(String value) {
            thisValue = value;
        }
    }

    @Test
    public void findsTheConstantByItsValueAndNullForAnUnknownOne() {
        assertEquals(Status.SENT, MMEnumExtensions.getEnumTypeForValue("4", Status.class));
        assertNull(MMEnumExtensions.getEnumTypeForValue("9", Status.class));
    }
}
