/*
 * Data request adding one public field, recipientID, to the base request.
 */
package com.cymelia.courier.builder;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class DocumentTypesRequest extends MMAbstractDataRequest {
    public String recipientID;
}
