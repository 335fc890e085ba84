package com.prilero.androidshared.api.http;

/**
 * The answer to one HTTP call: the body of a successful (2xx) reply, and the status code. A failed
 * call leaves result null; a call that reached no server leaves statusCode 0.
 */
public class MMHttpResult {

    public String result;
    public int statusCode;
}
