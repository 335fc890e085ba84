/*
 * Request payload carrying a job ID and a single string value for that job.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class JobSetValueRequest extends MMAbstractDataRequest {

	public String jobId;
    public String value;
}
