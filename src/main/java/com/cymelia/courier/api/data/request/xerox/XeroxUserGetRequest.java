/*
 * Request payload that looks up a user by a string ID.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class XeroxUserGetRequest extends MMAbstractDataRequest {

    public String id;
}
