package com.prilero.androidshared.api.data;

/**
 * A data request: the delegate that runs it and the type of request it runs.
 */
public class MMAbstractDataRequest {

	public MMIDataRequestDelegate requestDelegate;
	public MMIDataRequestType requestType;
}
