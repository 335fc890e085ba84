package com.cymelia.courier.utils;

/**
 * The build switches: the app variant and the build state of this build.
 */
public class MMPrefs {

    public static ApplicationType BUILD_TYPE = ApplicationType.GENERIC;

    public static MMType BUILD_STATE = MMType.DEVELOPMENT;
}
