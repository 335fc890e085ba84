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
 * An OAuth 1 call (to request_token or access_token, with an OAuth 1 access token, or carrying
 * oauth_signature) must carry the HMAC-SHA1 signature of RFC 5849 keyed with the consumer's and
 * the token's secrets; else 401.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        Map<String, String> params = StubServer.form(exchange.getRequestURI().getRawQuery());
        params.putAll(StubServer.form(body));
        params.putAll(header(exchange.getRequestHeaders().getFirst("Authorization")));
        String path = StubServer.path(exchange);
        if ((path.equals("/oauth/request_token") || path.equals("/oauth/access_token") || params.containsKey("oauth_signature")
                || (path.equals("/oauth/resource") && !accessTokens.getOrDefault(String.valueOf(params.get("oauth_token")), "").isEmpty()))
                && !signatureValid(exchange, body, params)) {
            StubServer.send(exchange, Reply.text(401, FORM, "oauth_problem=signature_invalid"));
            return;
        }
        Reply reply;
        switch (path) {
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

    /**
     * The oauth_signature is the HMAC-SHA1 of the signature base string (RFC 5849 3.4.1): method,
     * base URL, and the sorted parameters of the query, a form body and the Authorization header
     * (its realm aside) but oauth_signature; the key is the consumer secret and the token secret.
     */
    private boolean signatureValid(HttpExchange exchange, String body, Map<String, String> params) throws IOException {
        String consumerSecret = secretOf(params.get("oauth_consumer_key"));
        if (consumerSecret == null) {
            return false;
        }
        String token = String.valueOf(params.get("oauth_token"));
        String tokenSecret = requestTokens.containsKey(token) ? requestTokens.get(token)[0] : accessTokens.getOrDefault(token, "");
        List<String[]> pairs = new ArrayList<String[]>();
        pairs(exchange.getRequestURI().getRawQuery(), pairs);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith(FORM)) {
            pairs(body, pairs);
        }
        for (Map.Entry<String, String> entry : header(exchange.getRequestHeaders().getFirst("Authorization")).entrySet()) {
            if (!entry.getKey().equals("realm")) {
                pairs.add(new String[] { encode(entry.getKey()), encode(entry.getValue()) });
            }
        }
        pairs.sort(Comparator.<String[], String>comparing(pair -> pair[0]).thenComparing(pair -> pair[1]));
        StringBuilder normalized = new StringBuilder();
        for (String[] pair : pairs) {
            if (!pair[0].equals("oauth_signature")) {
                normalized.append(normalized.length() == 0 ? "" : "&").append(pair[0]).append('=').append(pair[1]);
            }
        }
        String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT) + exchange.getRequestURI().getRawPath();
        String base = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return signature.equals(params.get("oauth_signature"));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The name=value pairs of a query or form body, decoded and percent-encoded again (RFC 3986). */
    private static void pairs(String encoded, List<String[]> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            into.add(new String[] { encode(URLDecoder.decode(kv[0], StandardCharsets.UTF_8)),
                    encode(kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8)) });
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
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
