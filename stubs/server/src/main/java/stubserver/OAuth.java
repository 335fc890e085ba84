/*
 * Part of the stand-in server (see StubServer): the OAuth provider a caller of the shared
 * library's api/oauth points it at. Clients (consumer key = secret) are listed in
 * stubs/server/data/oauth/clients.properties.
 * OAuth 1 (signpost, form-encoded answers):
 *   /oauth/request_token   a request token and secret for a known consumer key
 *   /oauth/authorize       ?oauth_token=: approves it, redirects to its callback with a new oauth_verifier
 *   /oauth/access_token    an access token for a request token with the verifier issued for it; else 401
 * OAuth 2 (JSON):
 *   /oauth2/authorize      ?client_id&redirect_uri: redirects to redirect_uri with a new code
 *   /oauth2/token          ?client_id&client_secret&code: {"access_token":...} for a code it issued; else 400
 * /oauth/resource answers 200 to a call carrying an access token it issued (either kind), else 401.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;

final class OAuth implements HttpHandler {

    private static final String FORM = "application/x-www-form-urlencoded";

    private final File clients;
    private final SecureRandom random = new SecureRandom();
    /** request token -> {secret, callback, verifier once approved} */
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
    /** access token -> secret ("" for OAuth 2) */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    /** OAuth 2 code -> client id */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    OAuth(File data) {
        this.clients = new File(data, "oauth/clients.properties");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.form(exchange.getRequestURI().getRawQuery());
        params.putAll(StubServer.form(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
        params.putAll(header(exchange.getRequestHeaders().getFirst("Authorization")));
        Reply reply;
        switch (StubServer.path(exchange)) {
        case "/oauth/request_token":
            reply = requestToken(params);
            break;
        case "/oauth/authorize":
            reply = authorize(exchange, params);
            break;
        case "/oauth/access_token":
            reply = accessToken(params);
            break;
        case "/oauth2/authorize":
            reply = authorize2(exchange, params);
            break;
        case "/oauth2/token":
            reply = token2(params);
            break;
        case "/oauth/resource":
            reply = accessTokens.containsKey(String.valueOf(params.get("oauth_token")))
                    ? Reply.json(200, Map.of("authorized", true))
                    : Reply.json(401, Map.of("error", "invalid_token"));
            break;
        default:
            reply = Reply.text(404, "text/plain", "no such request");
        }
        StubServer.send(exchange, reply);
    }

    private Reply requestToken(Map<String, String> params) throws IOException {
        if (secretOf(params.get("oauth_consumer_key")) == null) {
            return Reply.text(401, FORM, "oauth_problem=consumer_key_unknown");
        }
        String token = newToken();
        String secret = newToken();
        requestTokens.put(token, new String[] { secret, params.get("oauth_callback"), null });
        return Reply.text(200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    private Reply authorize(HttpExchange exchange, Map<String, String> params) {
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null) {
            return Reply.text(404, "text/plain", "unknown request token");
        }
        request[2] = newToken();
        String callback = request[1];
        if (StubServer.absent(callback) || callback.equals("oob")) {
            return Reply.text(200, FORM, "oauth_token=" + token + "&oauth_verifier=" + request[2]);
        }
        return redirect(exchange, callback, "oauth_token=" + token + "&oauth_verifier=" + request[2]);
    }

    private Reply accessToken(Map<String, String> params) {
        String token = params.get("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
            return Reply.text(401, FORM, "oauth_problem=verifier_invalid");
        }
        requestTokens.remove(token);
        String access = newToken();
        String secret = newToken();
        accessTokens.put(access, secret);
        return Reply.text(200, FORM, "oauth_token=" + access + "&oauth_token_secret=" + secret);
    }

    private Reply authorize2(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (secretOf(params.get("client_id")) == null || StubServer.absent(params.get("redirect_uri"))) {
            return Reply.json(400, Map.of("error", "invalid_client"));
        }
        String code = newToken();
        codes.put(code, params.get("client_id"));
        return redirect(exchange, params.get("redirect_uri"), "code=" + code);
    }

    private Reply token2(Map<String, String> params) throws IOException {
        String clientId = params.get("client_id");
        String secret = secretOf(clientId);
        String code = params.get("code");
        if (secret == null || !secret.equals(params.get("client_secret")) || code == null || !clientId.equals(codes.remove(code))) {
            return Reply.json(400, Map.of("error", "invalid_grant"));
        }
        String access = newToken();
        accessTokens.put(access, "");
        return Reply.json(200, Map.of("access_token", access, "token_type", "bearer"));
    }

    private static Reply redirect(HttpExchange exchange, String target, String query) {
        exchange.getResponseHeaders().set("Location", target + (target.contains("?") ? "&" : "?") + query);
        return Reply.text(302, "text/plain", "");
    }

    private String secretOf(String key) throws IOException {
        Properties known = new Properties();
        try (InputStream in = new FileInputStream(clients)) {
            known.load(in);
        }
        return key == null ? null : known.getProperty(key);
    }

    private String newToken() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    /** The oauth_* parameters of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> header(String authorization) {
        Map<String, String> values = new ConcurrentHashMap<String, String>();
        if (authorization != null && authorization.startsWith("OAuth ")) {
            for (String pair : authorization.substring("OAuth ".length()).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    values.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
