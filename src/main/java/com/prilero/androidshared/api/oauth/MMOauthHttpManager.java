/*
 * Signs requests with the IMMAuthorization passed in and builds clients that use
 * MMHttpRedirectStrategyManager for redirects; responses need no extra handling.
 */
package com.prilero.androidshared.api.oauth;

import com.prilero.androidshared.api.http.MMAbstractHttpManager;
import com.prilero.androidshared.api.http.MMHttpResult;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.manager.MMHttpRedirectStrategyManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class MMOauthHttpManager extends MMAbstractHttpManager {

    private static final String TAG = MMOauthHttpManager.class.getSimpleName();

    protected IMMAuthorization mOauth;

    public MMOauthHttpManager(IMMAuthorization auth) {
	mOauth = auth;
    }

    @Override
    protected void setupRequest(HttpRequestBase request) {
	// A signing failure is only logged; the method returns normally and leaves the request
	// unsigned.
	try {
	    mOauth.sign(request);
	} catch (Exception e) {
	    MMLogger.logError(TAG, "failed to sign request", e);
	}
    }
    
    @Override
    protected DefaultHttpClient createHttpClient() {
	// A new client is made on each call, each with its own redirect handler.
	DefaultHttpClient client = new DefaultHttpClient();
	MMHttpRedirectStrategyManager mmRedirectStrategy = new MMHttpRedirectStrategyManager();
	client.setRedirectHandler(mmRedirectStrategy);
	return client;
    }
    
    @Override
    protected void processResponse(HttpResponse httpResponse, MMHttpResult httpResult) {
	//No post processing needed.
    }
    
   
}
