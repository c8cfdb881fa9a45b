package analytics.trace.core.api.event;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the audio SDK's tracing: a trace is not sent anywhere; createTrace writes it as a
 * line of the log under the tag "Trace".
 */
public class Trace {
    private final Map<String, String> props = new LinkedHashMap<>();
    private String kind = "event";
    private int metaId;
    private String serviceId = "";

    public void pageView(int metaId, String page) {
        kind = "pageView";
        this.metaId = metaId;
        serviceId = page;
    }

    public void pageExit(int metaId, String page) {
        kind = "pageExit";
        this.metaId = metaId;
        serviceId = page;
    }

    public void click(int metaId) {
        kind = "click";
        this.metaId = metaId;
    }

    public void setMetaId(int metaId) {
        this.metaId = metaId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void put(String key, String value) {
        props.put(key, value);
    }

    public void createTrace() {
        Log.i("Trace", kind + " " + metaId + " " + serviceId + " " + props);
    }
}
