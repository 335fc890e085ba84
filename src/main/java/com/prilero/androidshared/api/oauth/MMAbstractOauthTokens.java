package com.prilero.androidshared.api.oauth;

import com.prilero.androidshared.db.MMIDomainEntity;

/**
 * This abstract class represents all the fields required to store authentication
 * tokens received from the server. This class is an {@link MMIDomainEntity} and sub classes can
 * use all JPA annotation to decide what is the local DB storage.
 * 
 * For Oauth2 we just need the tokens to identify the users for each subsequent
 * request. Oauth1 will require both accessToken and accessTokenSecret in order
 * to log the user in.
 * 
 * 
 * 
 * Example use on an Oauth1 implementation class: public class OAuthTokens
 * extends MMAbstractOauthTokens { }
 * 
 * 
 */
public abstract class MMAbstractOauthTokens implements MMIDomainEntity<Object> {

    /** The access token. */
    public String accessToken;

    /** The access secret. */
    public String accessTokenSecret;
}
