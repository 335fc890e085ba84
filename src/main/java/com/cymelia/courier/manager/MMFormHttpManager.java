package com.cymelia.courier.manager;

import com.prilero.androidshared.api.http.MMAbstractHttpManager;
import com.prilero.androidshared.api.http.MMHttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * GET calls whose parameters are in the URL, and form posts (application/x-www-form-urlencoded).
 */
public class MMFormHttpManager extends MMAbstractHttpManager {

    /**
     * A GET whose name=value pairs are already in the URL's query.
     */
    public MMHttpResult getNameValuePairs(String url) {
        return execute(new HttpGet(url));
    }

    /**
     * Posts the map as a UTF-8 form; a null value is sent as the name alone.
     */
    public MMHttpResult postNameValuePairs(String url, Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
        return execute(post);
    }
}
