/*
 * Looks up, by reflection, the enum constant whose public String field thisValue equals the given
 * text, returning null when none matches.
 */
package com.prilero.androidshared.utils;

import java.util.EnumSet;

public class MMEnumExtensions {
    public static <E extends Enum<E>> E getEnumTypeForValue(String value, Class<E> enumType) {
        E returnValue = null;
        String enumValue = null;
        for (Enum<E> element : EnumSet.allOf(enumType)) {
            try {
                enumValue = (String) enumType.getField("thisValue").get(element);
            } catch (Exception e) {
                MMLogger.logError(MMEnumExtensions.class.getSimpleName(), "Error occurred", e);
                continue;
            }

            // If the field lookup fails, the constant is skipped and not compared.
            if (enumValue.equals(value)) returnValue = (E) element;
        }
        // Later matches overwrite earlier ones, so with duplicate values the last constant in
        // declaration order wins.
        return returnValue;
    }
}
