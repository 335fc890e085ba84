/*
 * Request payload addressing a job and, within it, a page by document and page position, plus a
 * from/to position pair.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.cymelia.courier.model.xerox.Page;

public class MMRequestJob extends MMAbstractDataRequest {

    public String jobId;

    public Page page;

    public int documentPosition;

    public int pagePosition;

    public int fromPosition;

    public int toPosition;
}
