/*
 * Request payload wrapping one RecentRecipient object, the only field it adds to
 * MMAbstractDataRequest.
 */
package com.cymelia.courier.api.data.request.xerox;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.cymelia.courier.model.xerox.RecentRecipient;

public class RecentRecipientRequest extends MMAbstractDataRequest {

    public RecentRecipient recentRecipient;
}
