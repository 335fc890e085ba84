package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

/**
 * Class for getting brand details
 */
public class MMRequestBrand extends MMAbstractDataRequest {

    /**
     * Device type string sent when asking for brand details.
     */
    public String deviceType;
}
