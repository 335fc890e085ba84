package com.prilero.androidshared.api.oauth;

import oauth.signpost.exception.OAuthException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 
 * Implementers of this interface must be able to handle all steps of an oauth
 * authorization per the oauth spec. This
 * interface should work for implementations of both oauth 1 and oauth 2.
 * 
 * Generally there are executed in the following order:
 * 
 * 
 * 1. mIMMAuthorization.authorize();
 * 
 * 2. mIMMAuthorization.parseVerificationCode();
 * 
 * 3. mIMMAuthorization.getAuthorizationToken();
 * 
 * 
 * Then when actually making the request:
 * 
 * 1. mIMMAuthorization.sign();
 * 
 */
public interface IMMAuthorization {

	/**
	 * This is typically a call to RequestToken for oauth1 + and authorize
	 * append for oauth 2+
	 * 
	 * @throws OAuthException
	 */
	public abstract String authorize() throws OAuthException;

	/**
	 * This is a get call to AccessToken (oauth1+ and oauth2+).
	 * 
	 * Must set the getAccessToken and getAccessTokenSecret to the values from
	 * the response (done in each respective private implementation)
	 * 
	 * @param authcode
	 * @throws Exception 
	 */
	public abstract void getAuthorizationToken(String authcode)
			throws Exception;

	/**
	 * getter for access token
	 * 
	 * @return
	 */
	public abstract String getAccessToken();

	/**
	 * getter for access token secret
	 * 
	 * @return
	 */
	public abstract String getAccessTokenSecret();

	/**
	 * This method must manipulate the HTTP request to inject the required oauth data.
	 * (typically with a Authorization header)
	 * 
	 * @throws Exception 
	 */
	public abstract void sign(HttpRequestBase request) throws Exception;

	/**
	 * callback url for web view (this parses the callback url to retrieve the
	 * code for "getAuthorizationToken" method)
	 * 
	 * @param url
	 * @return
	 */
	public abstract String parseVerificationCode(String url);

	/**
	 * Sets up previously obtained access tokens.
	 * 
	 * @param accessToken
	 */
	public abstract void setupAccessToken(MMAbstractOauthTokens accessToken);

	/**
	 * Returns MMAbstractOauthToken object.
	 * @return
	 * @see MMAbstractOauthTokens
	 */
	public MMAbstractOauthTokens getAccessTokens();
}
