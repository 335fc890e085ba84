/*
 * Request payload that carries a whole Job object to be saved.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.cymelia.courier.model.xerox.Job;

public class MMRequestSaveJob extends MMAbstractDataRequest {

    public Job job;
}
