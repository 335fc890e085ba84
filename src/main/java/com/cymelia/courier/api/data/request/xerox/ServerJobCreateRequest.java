/*
 * Request payload with the recipient, sender contact details, device ID, document title, type and
 * extra info for creating a server job.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class ServerJobCreateRequest extends MMAbstractDataRequest {
    public String recipientId;
    public String senderEmail;
    public String whiteListEmail;
    public String senderName;
    public String senderPhone;
    /**
     * The expected file count is sent as a string, not a number.
     */
    public String numberOfFilesExpected;
    public String deviceId;
    public String document_title;
    public String additional_info;
    public String documentTypeId;
}
