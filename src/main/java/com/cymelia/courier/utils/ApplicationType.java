package com.cymelia.courier.utils;

/**
 * The app variants: GENERIC lets the user pick a brand, BRANDED ships with one.
 */
public enum ApplicationType {
    GENERIC, BRANDED
}
