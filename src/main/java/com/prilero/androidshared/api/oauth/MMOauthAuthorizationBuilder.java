/*
 * Runs the authorize and access-token steps of an IMMAuthorization for a data request. execute
 * picks the step from the request type. It either returns the string from authorize, or exchanges
 * the code and stores the resulting tokens in the local database.
 */
package com.prilero.androidshared.api.oauth;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestType;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.builder.MMAbstractBuilder;

import oauth.signpost.exception.OAuthException;

public class MMOauthAuthorizationBuilder extends MMAbstractBuilder {

	public enum OauthAuthorizationRequestType implements MMIDataRequestType {
		AUTHORIZE, GET_ACCESS_TOKEN
	}

	private static final String TAG = MMOauthAuthorizationBuilder.class
			.getSimpleName();

	/**
	 * The request must be an MMOauthDataRequest or the cast throws; any other request type returns
	 * null.
	 */
	@Override
	public <T> MMDataResult<T> execute(MMAbstractDataRequest dataRequest) {
		MMDataResult<T> result = null;

		if (dataRequest.requestType == OauthAuthorizationRequestType.AUTHORIZE)
			result = (MMDataResult<T>) authorize(((MMOauthDataRequest) dataRequest).mAuth);

		if (dataRequest.requestType == OauthAuthorizationRequestType.GET_ACCESS_TOKEN)
			result = getAuthToken(((MMOauthDataRequest) dataRequest).mAuth,
					((MMOauthDataRequest) dataRequest).mAuthcode);

		return result;
	}

	private MMDataResult<String> authorize(IMMAuthorization oauth) {
		MMDataResult<String> temp = new MMDataResult<String>();
		try {
			temp.theData = oauth.authorize();
			temp.successful = true;
			// This 200 is set here, not read from an HTTP response; on failure statusCode keeps
			// its default.
			temp.statusCode = 200;
		} catch (OAuthException e) {
			temp.successful = false;
			MMLogger.logError(TAG, "authorization has failed", e);
		}

		return temp;
	}

	private <T> MMDataResult<T> getAuthToken(IMMAuthorization oauth,
			String authcode) {
		MMDataResult<T> temp = new MMDataResult<T>();
		try {
			oauth.getAuthorizationToken(authcode);

			MMAbstractOauthTokens tokens = oauth.getAccessTokens();
			// Stored rows of the token class are deleted before saving, so a fresh login replaces
			// earlier tokens. A null from getAccessTokens throws and is reported as a failure.
			if (!new MMDbService().Get(tokens.getClass()).isEmpty()) {
				new MMDbService().Delete(tokens.getClass());
			}
			
			new MMDbService().Save(tokens);
			
			temp.successful = true;
			temp.statusCode = 200;
		} catch (Exception e) {
			temp.successful = false;
			MMLogger.logError(TAG, "unable to retrieve auth token", e);
		}

		return temp;
	}
}
