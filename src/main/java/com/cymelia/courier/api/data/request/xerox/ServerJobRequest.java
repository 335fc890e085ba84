/*
 * Request payload identifying an existing job by jobId and mainjob_id, with sender, title,
 * document type, device and custom field values.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;

public class ServerJobRequest extends MMAbstractDataRequest {
    public String jobId;
    public String sender_email;
    public String sender_name;
    public String document_title;
    public String additional_info;
    public String doc_type_id;
    public String deviceId;
    public String mainjob_id;
    public String custom_field;
}
