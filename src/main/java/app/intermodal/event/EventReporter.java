package app.intermodal.event;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;

import com.meta.android.mpg.foundation.net.ApiUrls;
import com.meta.android.mpg.foundation.net.HttpClient;
import com.meta.android.mpg.foundation.net.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends event records to the API's event report path as form fields.
 */
public final class EventReporter {

    private static final String REPORT_URL = ApiUrls.buildUrl("apiserv/event/report");

    private EventReporter() {
    }

    /**
     * Posts the record: field "event" holds its name, "appKey" and "pkg" identify the game, and
     * each value put on the record is sent under its own key (null as empty).
     */
    static void report(EventRecord record) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : record.fields.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        params.put("event", record.name);
        params.put("appKey", SdkContext.getInstance().getAppKey());
        params.put("pkg", SdkContext.getInstance().getPackageName());
        Logger.d("report event", record.name, params);
        HttpClient.post(REPORT_URL, params, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(String error) {
                Logger.d("report event failed", record.name, error);
            }
        }, Object.class);
    }

    /**
     * One event: its name and the values put on it.
     */
    public static final class EventRecord {

        private final String name;
        private final Map<String, Object> fields = new HashMap<>();

        EventRecord(String name) {
            this.name = name;
        }

        public EventRecord put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public void send() {
            report(this);
        }
    }
}
