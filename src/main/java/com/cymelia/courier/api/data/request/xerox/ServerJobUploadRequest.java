/*
 * Request payload for sending one image of a job: its file, order number and colour flag.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class ServerJobUploadRequest extends MMAbstractDataRequest {
    public String jobId;
    public String orderNumber;
    public boolean color;
    public String imageFile;
    public String mainjob_id;
}
