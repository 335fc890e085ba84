/*
 * Carries the authorization to use and, for the exchange, the code.
 */
package com.prilero.androidshared.api.oauth;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class MMOauthDataRequest extends MMAbstractDataRequest {

    public IMMAuthorization mAuth;
    public String mAuthcode;
}
