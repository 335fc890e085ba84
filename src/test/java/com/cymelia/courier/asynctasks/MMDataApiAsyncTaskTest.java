/*
 * Runs MMDataApiAsyncTask with a handler on the main looper and checks that it posts exactly one
 * message per request. For a request, the delegate's MMDataResult arrives unchanged as the
 * message's obj; for a null request, obj is null. Each run waits for the task with get and then
 * idles the main looper to deliver the message.
 */
package com.cymelia.courier.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMDataApiAsyncTaskTest {

    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles the original message after handling, so a copy is stored.
            messages.add(Message.obtain(msg));
        }
    };

    private void run(MMAbstractDataRequest request) throws Exception {
        new MMDataApiAsyncTask(false, RuntimeEnvironment.getApplication(), handler, null)
                .execute(request).get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void runsTheRequestsDelegateAndPostsItsResult() throws Exception {
        MMAbstractDataRequest request = new MMAbstractDataRequest();
        // The delegate returns a fixed result, whose data is checked on the posted message.
        request.requestDelegate = new MMIDataRequestDelegate() {
            @SuppressWarnings("unchecked")
            public <T> MMDataResult<T> execute(MMAbstractDataRequest dataRequest) {
                MMDataResult<String> result = new MMDataResult<String>();
                result.theData = "done";
                result.statusCode = 200;
                return (MMDataResult<T>) result;
            }
        };
        run(request);
        assertEquals(1, messages.size());
        assertEquals("done", ((MMDataResult<?>) messages.get(0).obj).theData);
    }

    @Test
    public void postsANullResultWhenNoRequestIsGiven() throws Exception {
        run(null);
        assertEquals(1, messages.size());
        assertNull(messages.get(0).obj);
    }
}
