/*
 * Runs an OAuth 2 authorization-code flow by hand with Android Uri builders. authorize only builds
 * the login URL, parseVerificationCode takes the code from the redirect, getAuthorizationToken
 * trades that code for an access token over HTTP, and sign appends the token as an oauth_token
 * query parameter. The only shared state is mAccessToken, which stays null until the exchange or
 * setupAccessToken fills it.
 */
package com.prilero.androidshared.api.oauth;

import android.net.Uri;

import com.prilero.androidshared.api.http.MMHttpResult;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.manager.MMHttpManager;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.exception.OAuthException;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class MMAbstractOauth2 implements IMMAuthorization {

    private String mAccessToken;

    public MMAbstractOauth2() {
	mAccessToken = null;
    }

    /**
     * @see IMMAuthorization#authorize()
     */
    @Override
    public String authorize() throws OAuthException {
	// No network call is made here. appendQueryParameter encodes each value, so a callback URL
	// containing its own ?, / or & survives as one redirect_uri value.
	Uri realUri = Uri.parse(getAuthorizationWebsiteUrl());
	Uri.Builder builder = realUri.buildUpon();

	builder.appendQueryParameter("client_id", getConsumerKey());
	builder.appendQueryParameter("response_type", "code");
	builder.appendQueryParameter("redirect_uri", getInternalCallBackUrl());
	String url = builder.build().toString();
	MMLogger.logInfo("XeroxCourier", url);
	return url;
    }

    @Override
    public void getAuthorizationToken(String authcode) throws Exception {
	// Both requests take redirect_uri from getInternalCallBackUrl, so it matches the one authorize
	// sent, as the code exchange requires.
	Uri realUri = Uri.parse(getAccessTokenEndpointUrl());
	Uri.Builder builder = realUri.buildUpon();
	builder.appendQueryParameter("client_id", getConsumerKey());
	builder.appendQueryParameter("client_secret", getConsumerSecret());
	builder.appendQueryParameter("grant_type", "authorization_code");
	builder.appendQueryParameter("redirect_uri", getInternalCallBackUrl());
	builder.appendQueryParameter("code", authcode);

	String url = builder.build().toString();

	MMHttpManager httpManager = new MMHttpManager();
	MMHttpResult httpResult = httpManager.getString(url);

	// Expects "access_token":"..." with optional spaces around the colon and any token without
	// quotes. If nothing matches, the previous token is kept and no exception is thrown.
	Pattern p = Pattern.compile(".*\"access_token\"\\s*:\\s*\"([^\"]*)\".*", Pattern.DOTALL);
	Matcher m = p.matcher(httpResult.result);
	if (m.matches()) {
	    mAccessToken = m.group(1);
	}
    }

    @Override
    public String getAccessToken() {
	return mAccessToken;
    }

    @Override
    public String getAccessTokenSecret() {
	return null;
    }

    @Override
    public void sign(HttpRequestBase request) throws Exception {
	Uri realUri = Uri.parse(request.getURI().toString());
	// Existing query parameters are kept, and each call appends one more oauth_token parameter, so
	// a request should be signed once.
	Uri.Builder builder = realUri.buildUpon();
	builder.appendQueryParameter("oauth_token", mAccessToken);
	request.setURI(URI.create(builder.build().toString()));
    }

    @Override
    public String parseVerificationCode(String url) {
	// The greedy .* picks the last code= in the URL, so cb?code=Ab12&state=x yields Ab12, and a
	// URL with no code= yields null.
	Pattern p = Pattern.compile(".*code=([a-zA-Z0-9]*).*");
	Matcher m = p.matcher(url);
	if (m.matches()) {
	    return m.group(1);
	}
	return null;
    }

    @Override
    public void setupAccessToken(MMAbstractOauthTokens tokens) {
	// Only the access token is taken; this flow keeps no secret, which is why getAccessTokenSecret
	// returns null.
	mAccessToken = tokens.accessToken;
    }

    protected abstract String getAccessTokenEndpointUrl();

    protected abstract String getAuthorizationWebsiteUrl();

    protected abstract String getConsumerKey();

    protected abstract String getConsumerSecret();

    protected abstract String getInternalCallBackUrl();

    protected String getRequestTokenEndpointUrl() {
	return null;
    }

}
