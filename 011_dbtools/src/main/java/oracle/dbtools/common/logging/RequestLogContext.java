/*
 * Keeps string attributes, such as the ECID and tenant keys below, for the current thread: each
 * thread gets its own instance from a ThreadLocal and reuses it. open() clears that instance and
 * returns it, and close() clears it again, so a try-with-resources block brackets one request's
 * attributes.
 */
package oracle.dbtools.common.logging;

import java.util.HashMap;
import java.util.Map;

public class RequestLogContext implements AutoCloseable {

    public static final String FIELD_ECID = "ecid";
    public static final String FIELD_TENANT = "tenant";

    public static RequestLogContext open() {
        RequestLogContext ctx = CONTEXT.get();
        ctx.attributes.clear();
        return ctx;
    }

    public static RequestLogContext get() {
        return CONTEXT.get();
    }

    public static String getAttribute(String key) {
        RequestLogContext ctx = CONTEXT.get();
        return ctx.attributes.get(key);
    }

    public static void setAttribute(String key, String value) {
        RequestLogContext ctx = CONTEXT.get();
        ctx.attributes.put(key, value);
    }

    private static final ThreadLocal<RequestLogContext> CONTEXT = ThreadLocal.withInitial(RequestLogContext::new);

    private final Map<String, String> attributes = new HashMap<>();

    private RequestLogContext() {
    }

    /**
     * Goes through the static setter, so the value lands in the calling thread's context.
     */
    public void setECID(String ecid) {
        setAttribute(FIELD_ECID, ecid);
    }

    public String getECID() {
        return getAttribute(FIELD_ECID);
    }

    @Override
    public void close() {
        this.attributes.clear();
    }

    @Override
    public String toString() {
        return this.attributes.toString();
    }
}
