package com.cymelia.courier.utils;

/**
 * The build states, each with its own servers.
 */
public enum MMType {
    LOCAL, DEVELOPMENT, STAGING, BETA, PRODUCTION;

    public boolean isProduction() {
        return this == PRODUCTION;
    }

    public boolean isBeta() {
        return this == BETA;
    }

    public boolean isStaging() {
        return this == STAGING;
    }
}
