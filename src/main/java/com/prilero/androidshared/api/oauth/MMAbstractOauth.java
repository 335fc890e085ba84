/*
 * Runs the OAuth 1 flow on the Signpost library. One consumer holds the key and secret, and after
 * the exchange it also holds the access token and secret. One provider talks to the three
 * endpoints that subclasses supply. authorize fetches a request token and returns the provider's
 * authorization URL, parseVerificationCode pulls the verifier from the callback URL, and
 * getAuthorizationToken trades it for the access token. sign then adds the OAuth data to each
 * request, and setupAccessToken lets stored tokens skip the first three steps.
 */
package com.prilero.androidshared.api.oauth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.commonshttp.HttpRequestAdapter;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpRequest;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class MMAbstractOauth implements IMMAuthorization {

    private OAuthConsumer mConsumer;
    private OAuthProvider mProvider;
    private String mCallbackUrl;

    /**
     * The abstract getters run here, inside the superclass constructor and before any subclass
     * field initializers, so they must return values that do not depend on subclass instance
     * fields.
     */
    public MMAbstractOauth() {
	mConsumer = new CommonsHttpOAuthConsumer(getConsumerKey(), getConsumerSecret());
	mProvider = new CommonsHttpOAuthProvider(getRequestTokenEndpointUrl(),
		getAccessTokenEndpointUrl(), getAuthorizationWebsiteUrl());
	mCallbackUrl = getInternalCallBackUrl();
    }

    /**
     * @see IMMAuthorization#authorize()
     */
    @Override
    public String authorize() throws OAuthException {
	return mProvider.retrieveRequestToken(mConsumer, mCallbackUrl);
    }

    /**
     * @throws OAuthException
     * @see IMMAuthorization#getAuthorizationToken(String)
     */
    @Override
    public void getAuthorizationToken(String authcode) throws OAuthException {
	// Signpost stores the returned token and secret in mConsumer, which is where getAccessToken
	// and getAccessTokenSecret read them.
	mProvider.retrieveAccessToken(mConsumer, authcode);
    }
    
    /**
     * @see IMMAuthorization#getAccessToken()
     */
    @Override
    public String getAccessToken() {
	return mConsumer.getToken();
    }
    
    /**
     * @see IMMAuthorization#getAccessTokenSecret()
     */
    @Override
    public String getAccessTokenSecret() {
	return mConsumer.getTokenSecret();
    }
    
    /**
     * @see IMMAuthorization#setupAccessToken(MMAbstractOauthTokens)
     */
    @Override
    public void setupAccessToken(MMAbstractOauthTokens tokens) {
	mConsumer.setTokenWithSecret(tokens.accessToken, tokens.accessTokenSecret);
    }

    /**
     * @throws OAuthCommunicationException
     * @throws OAuthExpectationFailedException
     * @throws OAuthMessageSignerException
     * 
     * @see IMMAuthorization#sign(HttpRequestBase)
     */
    @Override
    public void sign(HttpRequestBase request) throws OAuthMessageSignerException,
	    OAuthExpectationFailedException, OAuthCommunicationException {
	HttpRequest req = new HttpRequestAdapter(request);
	mConsumer.sign(req);
    }

    /**
     * @see IMMAuthorization#parseVerificationCode(String)
     */
    @Override
    public String parseVerificationCode(String url) {
	// matches() must cover the whole URL, and the greedy leading .* picks the last oauth_verifier.
	// The capture stops at the first non-alphanumeric character, so
	// cb?oauth_token=a&oauth_verifier=Xy12&s=1 yields Xy12, and a URL without the parameter yields
	// null.
	Pattern p = Pattern.compile(".*oauth_verifier=([a-zA-Z0-9]*).*");
	Matcher m = p.matcher(url);
	if (m.matches()) {
	    return m.group(1);
	}
	return null;
    }

    protected abstract String getRequestTokenEndpointUrl();
    
    protected abstract String getAccessTokenEndpointUrl();
    
    protected abstract String getAuthorizationWebsiteUrl();
    
    protected abstract String getConsumerKey();
    
    protected abstract String getConsumerSecret();
    
    protected abstract String getInternalCallBackUrl();
}
