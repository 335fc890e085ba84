package com.prilero.androidshared.tests;

import com.cymelia.courier.utils.MMPrefs;

public class TestAdapter {

	/**
	 * Modes supported by the TestAdapter
	 */
	public static enum TestModes {
		TEST,
		DEVELOPMENT,
		SILENT
	}

    /**
     * Automatically determine the behavior by reading from BUILD_STATE:
     * production builds operate silently, all others run as DEVELOPMENT.
     */
    public static TestModes testMode = MMPrefs.BUILD_STATE.isProduction() ? TestModes.SILENT : TestModes.DEVELOPMENT;

}
