/*
 * Sends a log record to a collection server as an HTTP POST whose body is the record's JSON. The
 * server is the branch log URL from JoypleServer when that is non-empty, otherwise BASE_URL, with
 * /clients appended. The response handler reports through a GalvanoEventReceiver, which turns
 * success into a success result and failure into a fail result carrying the error code and
 * message.
 */
package com.galvano.platform.common.log.collection;

import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpContentType;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.RequestRunner;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.server.JoypleServer;

import java.util.List;

import org.json.JSONObject;

public class LogNetworkDataSource implements LogDataSource {

    private static LogNetworkDataSource INSTANCE;

    private static final String BASE_URL = "https://log-collector.example";

    private LogNetworkDataSource() {
    }

    public static LogNetworkDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogNetworkDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void sendLogInfo(LogInfo logInfo, final JoypleResultCallback<Void> callback) {

        String logServerURL = BASE_URL;
        String logBranchServerUrl = JoypleServer.getInstance().getLogServerUrl();

        // An empty branch URL keeps the default; any other value replaces it, e.g. a branch base B
        // gives the request URL B/clients.
        if (!logBranchServerUrl.equals("")) logServerURL = logBranchServerUrl;

        // Maps the HTTP layer's event callbacks onto the caller's result callback, keeping the
        // failure's code and message.
        GalvanoEventReceiver receiver = new GalvanoEventReceiver() {
            @Override
            public void onSuccessEvent(GalvanoEvent id, JSONObject result) {
                callback.onResult(JoypleResult.<Void>getSuccessResult());
            }

            @Override
            public void onFailedEvent(GalvanoEvent id, int errorCode, String errorMessage) {
                callback.onResult(JoypleResult.<Void>getFailResult(errorCode, errorMessage));
            }
        };


        String requestLogURL = logServerURL + "/clients";
        // The whole info JSON goes as a JSON-typed POST body; nothing is filtered or changed here.
        AbstractRequest.Builder reqBuilder = new AbstractRequest.Builder(requestLogURL).method(HttpMethod.POST)
                .params(logInfo.getInfoJson())
                .contentType(HttpContentType.JSON);
        RequestRunner<JSONObject> reqRunner = new JSONRequestRunner(reqBuilder);
        reqRunner.call(new JoypleLogResponseHandler(
                new GalvanoEvent[]{GalvanoEvent.REGISTER_PUSH_TOKEN, GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED},
                receiver));
    }

    @Override
    public void getLogInfos(JoypleResultCallback<List<LogInfo>> callback) {

    }

    @Override
    public void deleteLogInfo(String id, LogInfo logInfo, JoypleResultCallback<Void> callback) {

    }
}
