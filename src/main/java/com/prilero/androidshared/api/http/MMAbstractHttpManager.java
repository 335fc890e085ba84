package com.prilero.androidshared.api.http;

import com.prilero.androidshared.utils.MMLogger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request on Apache HttpClient and gives its answer as an MMHttpResult, never null.
 * Subclasses may prepare each request, make the client and look at each reply through the hooks.
 */
public abstract class MMAbstractHttpManager {

    private static final String TAG = MMAbstractHttpManager.class.getSimpleName();

    public MMHttpResult getString(String url) {
        return execute(new HttpGet(url));
    }

    protected void setupRequest(HttpRequestBase request) {
    }

    protected DefaultHttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    protected void processResponse(HttpResponse httpResponse, MMHttpResult httpResult) {
    }

    /**
     * The body is kept for a 2xx status only; any other status, or no answer at all (status 0),
     * leaves result null.
     */
    protected MMHttpResult execute(HttpRequestBase request) {
        MMHttpResult httpResult = new MMHttpResult();
        setupRequest(request);
        DefaultHttpClient client = createHttpClient();
        try {
            HttpResponse httpResponse = client.execute(request);
            httpResult.statusCode = httpResponse.getStatusLine().getStatusCode();
            String body = httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (httpResult.statusCode >= 200 && httpResult.statusCode < 300) {
                httpResult.result = body;
            }
            processResponse(httpResponse, httpResult);
        } catch (IOException e) {
            MMLogger.logError(TAG, "request to " + request.getURI() + " failed", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return httpResult;
    }
}
