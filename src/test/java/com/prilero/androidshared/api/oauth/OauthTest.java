/*
 * Robolectric tests that run the library's OAuth 1 and OAuth 2 flows end to end over HTTP against
 * a server at the url_middleware address. Each flow gets an authorization URL, reads the callback
 * carrying the verifier or code from its redirect, and exchanges that for an access token. A
 * signed request then returns 401 or 200, which shows whether signing is refused or accepted.
 * Oauth1 and Oauth2 supply endpoints, consumer credentials and the callback. The builder path also
 * stores tokens through MMDbService.
 */
package com.prilero.androidshared.api.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallalio.courier.root.R;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.oauth.MMOauthAuthorizationBuilder.OauthAuthorizationRequestType;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.StubServer;

/** The library's OAuth 1 and 2 flows, as a caller's subclasses use them, against the stand-in's provider. */
@RunWith(RobolectricTestRunner.class)
public class OauthTest {

    /**
     * The tests check that every callback the provider redirects to starts with this value.
     */
    static final String CALLBACK = "courier://oauth";

    static String server() {
        // The address is read from resources on each call, so it follows the application
        // Robolectric provides.
        return RuntimeEnvironment.getApplication().getString(R.string.url_middleware);
    }

    /**
     * A concrete token type, which the builder test reads back from the database by its class.
     */
    public static class Tokens extends MMAbstractOauthTokens {
    }

    /**
     * Only the access token and its secret are copied, taken from the authorization as it stands
     * at the time of the call.
     */
    static Tokens tokensOf(IMMAuthorization auth) {
        Tokens tokens = new Tokens();
        tokens.accessToken = auth.getAccessToken();
        tokens.accessTokenSecret = auth.getAccessTokenSecret();
        return tokens;
    }

    static class Oauth1 extends MMAbstractOauth {
        protected String getRequestTokenEndpointUrl() {
            return server() + "/oauth/request_token";
        }

        protected String getAccessTokenEndpointUrl() {
            return server() + "/oauth/access_token";
        }

        protected String getAuthorizationWebsiteUrl() {
            return server() + "/oauth/authorize";
        }

        protected String getConsumerKey() {
            return "courier-test";
        }

        protected String getConsumerSecret() {
            return "courier-secret";
        }

        protected String getInternalCallBackUrl() {
            return CALLBACK;
        }

        public MMAbstractOauthTokens getAccessTokens() {
            return tokensOf(this);
        }
    }

    static class Oauth2 extends MMAbstractOauth2 {
        protected String getAccessTokenEndpointUrl() {
            return server() + "/oauth2/token";
        }

        protected String getAuthorizationWebsiteUrl() {
            return server() + "/oauth2/authorize";
        }

        protected String getConsumerKey() {
            return "courier-test";
        }

        protected String getConsumerSecret() {
            return "courier-secret";
        }

        protected String getInternalCallBackUrl() {
            return CALLBACK;
        }

        public MMAbstractOauthTokens getAccessTokens() {
            return tokensOf(this);
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server is started before every test.
        StubServer.start(StubServer.DEFAULT_PORT);
        // This static field is set before any library call in the test.
        MMAbstractApplicationAdapter.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeStore() {
        // The database is closed after each test so it is not left open for the next one.
        new MMDbService().closeDb();
    }

    /** The user approves in the browser: the provider's redirect to the callback. */
    static String approve(String authorizationUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        // The redirect is not followed because the callback uses the courier scheme. The 302
        // answer's Location header is the callback itself.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static MMDataResult<String> run(OauthAuthorizationRequestType type, IMMAuthorization auth, String code) {
        MMOauthDataRequest request = new MMOauthDataRequest();
        request.requestType = type;
        request.mAuth = auth;
        request.mAuthcode = code;
        // execute returns the step's result directly, so tests can assert on its successful flag
        // and its theData.
        return new MMOauthAuthorizationBuilder().execute(request);
    }

    private static int signedCall(IMMAuthorization auth) {
        // Only the status code is kept: 401 means the signature was refused and 200 that it was
        // accepted.
        return new MMOauthHttpManager(auth).getString(server() + "/oauth/resource").statusCode;
    }

    @Test
    public void oauth1GetsAnAccessTokenForTheIssuedVerifierAndSignsCalls() throws Exception {
        Oauth1 oauth = new Oauth1();
        String url = oauth.authorize();
        assertTrue(url, url.startsWith(server() + "/oauth/authorize?oauth_token="));
        String callback = approve(url);
        assertTrue(callback, callback.startsWith(CALLBACK));
        String verifier = oauth.parseVerificationCode(callback);
        assertNotNull(verifier);
        // A callback that carries only oauth_token, with no verifier, gives null.
        assertNull(oauth.parseVerificationCode(CALLBACK + "?oauth_token=t"));

        // signed with the request token only: refused
        assertEquals(401, signedCall(oauth));
        oauth.getAuthorizationToken(verifier);
        // Once the verifier has been exchanged, the same object signs with the access token and is
        // accepted.
        assertEquals(200, signedCall(oauth));
    }

    @Test
    public void theBuilderStoresTheTokensAndACallSignedWithThemIsAccepted() throws Exception {
        Oauth1 oauth = new Oauth1();
        // AUTHORIZE needs no code, and its result's data is the authorization URL.
        MMDataResult<String> authorized = run(OauthAuthorizationRequestType.AUTHORIZE, oauth, null);
        String verifier = oauth.parseVerificationCode(approve(authorized.theData));

        // A wrong verifier fails and, as the next line checks, leaves no tokens stored.
        assertFalse(run(OauthAuthorizationRequestType.GET_ACCESS_TOKEN, oauth, "wrong").successful);
        assertTrue(new MMDbService().Get(Tokens.class).isEmpty());
        assertTrue(run(OauthAuthorizationRequestType.GET_ACCESS_TOKEN, oauth, verifier).successful);

        List<Tokens> stored = new MMDbService().Get(Tokens.class);
        assertEquals(1, stored.size());
        Oauth1 later = new Oauth1();
        // A fresh object given only the stored tokens signs successfully, so the stored pair is
        // enough to resume.
        later.setupAccessToken(stored.get(0));
        assertEquals(200, signedCall(later));

        // the same tokens, signed with a wrong consumer secret: refused
        Oauth1 wrong = new Oauth1() {
            protected String getConsumerSecret() {
                return "not-courier-secret";
            }
        };
        wrong.setupAccessToken(stored.get(0));
        assertEquals(401, signedCall(wrong));
    }

    @Test
    public void oauth2ExchangesTheCodeForAnAccessTokenAndSignsCalls() throws Exception {
        Oauth2 oauth = new Oauth2();
        String callback = approve(oauth.authorize());
        String code = oauth.parseVerificationCode(callback);
        // The OAuth 2 callback carries its code in a code parameter.
        assertTrue(callback, callback.startsWith(CALLBACK + "?code="));

        // Prefixing the code makes it invalid. The failed exchange leaves the access token null.
        assertFalse(run(OauthAuthorizationRequestType.GET_ACCESS_TOKEN, oauth, "wrong" + code).successful);
        assertNull(oauth.getAccessToken());
        oauth.getAuthorizationToken(code);
        assertNotNull(oauth.getAccessToken());
        assertEquals(200, signedCall(oauth));
    }
}
