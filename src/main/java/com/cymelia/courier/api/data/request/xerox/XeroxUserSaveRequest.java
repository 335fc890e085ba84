/*
 * Request payload carrying one XeroxUser object to be saved.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.cymelia.courier.model.xerox.XeroxUser;

public class XeroxUserSaveRequest extends MMAbstractDataRequest {

    public XeroxUser xeroxUser;
}
