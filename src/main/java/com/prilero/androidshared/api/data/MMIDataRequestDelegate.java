package com.prilero.androidshared.api.data;

/**
 * Runs a data request and gives its result.
 */
public interface MMIDataRequestDelegate {

	public <T> MMDataResult<T> execute(MMAbstractDataRequest dataRequest);
}
