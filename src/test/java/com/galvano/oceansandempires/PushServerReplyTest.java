/*
 * Runs the push server's reply handling against a local HttpServer from CofPluginTest.pushServer.
 * outcome posts an empty JSON object to the token-setting path and waits for
 * GalvanoNotificationResponseHandler to call its receiver. outcomeFor wraps that call with a
 * server that answers a fixed status and body.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.CofPluginTest.pushServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** How the push server's reply becomes the success or failure event of requestRegisterPushToken. */
@RunWith(RobolectricTestRunner.class)
public class PushServerReplyTest {

    /** Posts to the push server as requestRegisterPushToken does and returns the event it ended in. */
    private static String outcome() throws InterruptedException {
        final AtomicReference<String> event = new AtomicReference<>();
        GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
            public void onSuccessEvent(GalvanoEvent id, JSONObject params) {
                // Both callbacks assert that they run on the main looper, so the handler must
                // deliver its results there.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                // Stores "<event> <params>" so a single string shows which callback fired and with
                // what.
                event.set(id + " " + params);
            }

            public void onFailedEvent(GalvanoEvent id, int errorCode, String errorMessage) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                event.set(id + " " + errorCode + " " + errorMessage);
            }
        };
        AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoConfig.getPushServer() + "/token/setting.json")
                .method(HttpMethod.POST).params(new JSONObject());
        // The event array lists the success event first and the failure event second.
        new JSONRequestRunner(builder).call(new COFPlugin.GalvanoNotificationResponseHandler(
                new GalvanoEvent[]{GalvanoEvent.REGISTER_PUSH_TOKEN, GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED}, receiver));
        // Polls up to 200 times at 25 ms each, about five seconds in all. It idles the main looper
        // every round so results posted to it get delivered.
        for (int i = 0; i < 200 && event.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if neither callback fired within the wait.
        assertNotNull(event.get());
        return event.get();
    }

    private static String outcomeFor(int status, String reply) throws InterruptedException, Exception {
        HttpServer server = pushServer(status, reply, new AtomicReference<String>());
        try {
            return outcome();
        } finally {
            // Stopping the server in finally frees its port even when outcome fails an assertion.
            server.stop(0);
        }
    }

    @Test
    public void repliesBecomeEvents() throws Exception {
        // Status 1 means success, with the whole reply as params. Status 0 means failure, carrying
        // error.errorCode as the code and error.errorType as the message.
        assertEquals("REGISTER_PUSH_TOKEN {\"status\":1}", outcomeFor(200, "{\"status\":1}"));
        assertEquals("REGISTER_PUSH_TOKEN_FAILED 12 BAD", outcomeFor(200, "{\"status\":0,\"error\":{\"errorCode\":12,\"errorType\":\"BAD\"}}"));
    }

    @Test
    public void failuresOfTheExchangeBecomeErrorCodeZero() throws Exception {
        // An HTTP error status, or a body that is not a JSON object, gives error code 0 with the
        // transport or parse message.
        assertEquals("REGISTER_PUSH_TOKEN_FAILED 0 HTTP 500 Internal Server Error", outcomeFor(500, "{}"));
        assertEquals("REGISTER_PUSH_TOKEN_FAILED 0 Value busy of type java.lang.String cannot be converted to JSONObject", outcomeFor(200, "busy"));

        // This server is started and stopped at once, so the request fails to connect and the
        // failure message names its port.
        HttpServer down = pushServer(200, "{}", new AtomicReference<String>());
        down.stop(0);
        String failed = outcome();
        assertEquals("REGISTER_PUSH_TOKEN_FAILED 0 Failed to connect to /127.0.0.1:" + down.getAddress().getPort(), failed);
    }
}
