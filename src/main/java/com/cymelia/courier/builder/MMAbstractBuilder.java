/*
 * Base for request delegates; subclasses implement execute and can read an asset file's text
 * through getJsonForFilename.
 */
package com.cymelia.courier.builder;

import com.prilero.androidshared.api.data.MMIDataRequestDelegate;
import com.prilero.androidshared.utils.MMAssetFileManager;

public abstract class MMAbstractBuilder implements MMIDataRequestDelegate {

    protected String getJsonForFilename(String fqFileName) {
        return new MMAssetFileManager().getContentsOfFileAsString(fqFileName);
    }
}
