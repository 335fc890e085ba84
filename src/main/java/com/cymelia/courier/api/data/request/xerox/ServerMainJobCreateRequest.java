/*
 * Request payload whose only added field is the recipient ID.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class ServerMainJobCreateRequest extends MMAbstractDataRequest {

    public String recipientId;
}
