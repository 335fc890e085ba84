/*
 * Builds multipart/form-data POST requests from named parts and sends them through the inherited
 * execute. That returns an MMHttpResult whose body is set only for a 2xx reply.
 */
package com.cymelia.courier.manager;

import com.prilero.androidshared.api.http.MMAbstractHttpManager;
import com.prilero.androidshared.api.http.MMHttpResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * GET calls and multipart uploads.
 */
public class MMHttpManager extends MMAbstractHttpManager {

    /**
     * Posts the parts as multipart/form-data, each under its name.
     */
    public MMHttpResult postMulipart(String url, HashMap<String, ContentBody> parts) {
        MultipartEntityBuilder entity = MultipartEntityBuilder.create();
        // Parts are added in the map's iteration order, which a HashMap does not fix. Each name
        // appears once, since map keys are unique.
        for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
            entity.addPart(part.getKey(), part.getValue());
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(entity.build());
        return execute(post);
    }
}
