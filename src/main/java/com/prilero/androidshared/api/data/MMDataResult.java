package com.prilero.androidshared.api.data;

/**
 * The result of a data request.
 */
public class MMDataResult<T> {

	public T theData;
	public int statusCode;
	public boolean successful;
	public String jobId;
}
