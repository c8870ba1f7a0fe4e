/*
 * Sends the request an AbstractRequest.Builder describes through one shared OkHttp client, then
 * delivers either the parsed JSON reply or an OkHttpException. call returns at once and OkHttp
 * runs the callback on its own thread. Both outcomes are then posted through JoypleThreadManager's
 * main-thread executor, so one listener method runs per call.
 */
package com.galvano.android.http;

import com.galvano.platform.JoypleThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs a request with OkHttp and parses the reply as a JSON object. A transport error, an HTTP
 * error status or a reply that is not JSON reaches onException. The listener is called on the
 * main thread.
 */
public class JSONRequestRunner implements RequestRunner<JSONObject> {
    /**
     * Static, so every runner shares the client's connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final AbstractRequest.Builder builder;

    public JSONRequestRunner(AbstractRequest.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void call(final ResponseListener<JSONObject> listener) {
        try {
            // build runs here, before sending; its encoding exception is caught at the bottom.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(listener, new OkHttpException(e.getMessage(), e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Any status outside 200–299 fails without reading the body, and the
                        // exception has no cause.
                        if (!response.isSuccessful()) {
                            fail(listener, new OkHttpException("HTTP " + response.code() + " " + response.message(), null));
                            return;
                        }
                        // A body that is not a JSON object, such as an array or HTML, throws
                        // JSONException and goes to fail.
                        final JSONObject result = new JSONObject(response.body().string());
                        JoypleThreadManager.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(result);
                            }
                        });
                    } catch (IOException | JSONException e) {
                        fail(listener, new OkHttpException(e.getMessage(), e));
                    } finally {
                        // Runs on every path, including the early return, so the response is
                        // always closed.
                        response.close();
                    }
                }
            });
        } catch (IOException e) {
            fail(listener, new OkHttpException(e.getMessage(), e));
        }
    }

    /**
     * Posts the failure so that onException runs on the main thread, like onComplete.
     */
    private static void fail(final ResponseListener<JSONObject> listener, final OkHttpException exception) {
        JoypleThreadManager.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                listener.onException(exception);
            }
        });
    }
}
