/*
 * Request payload with the same job-creation fields as ServerJobCreateRequest plus mainjob_id,
 * which ties the new job to a main job.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class ServerJobIntRequest extends MMAbstractDataRequest  {

    public String recipientId;
    public String senderEmail;
    public String whiteListEmail;
    public String senderName;
    public String senderPhone;
    public String deviceId;
    public String document_title;
    public String additional_info;
    public String numberOfFilesExpected;
    /**
     * Uses the same field name as ServerJobRequest and ServerJobUploadRequest.
     */
    public String mainjob_id;
    public String documentTypeId;
}
