package tracing.sdk.core.api.event;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the audio SDK's trace events: an event is not sent anywhere; create writes it as a
 * line of the log under the tag "TraceEvent".
 */
public class TraceEvent {
    private final Map<String, String> props = new LinkedHashMap<>();
    private String kind = "show";
    private int actionType;
    private String pageId = "";

    public TraceEvent withActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public TraceEvent withClickActionType(int actionType) {
        kind = "click";
        this.actionType = actionType;
        return this;
    }

    public TraceEvent withPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public TraceEvent with(String key, String value) {
        props.put(key, value);
        return this;
    }

    public void create() {
        Log.i("TraceEvent", kind + " " + actionType + " " + pageId + " " + props);
    }
}
