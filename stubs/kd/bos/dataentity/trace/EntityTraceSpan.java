// Stand-in for the platform's trace span: records its tags and error; on close it is logged (debug level) with its duration.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntityTraceSpan implements AutoCloseable {
    private static final Log log = LogFactory.getLog(EntityTraceSpan.class);
    private final String type;
    private final String name;
    private final EntityTraceHint hint;
    private final long start = System.currentTimeMillis();
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private Throwable error;

    EntityTraceSpan(String type, String name, EntityTraceHint hint) {
        this.type = type;
        this.name = name;
        this.hint = hint;
    }

    public void addTag(String key, Object value) {
        tags.put(key, value);
    }

    /** A tag kept with this span only (not passed to the performance trace). */
    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    /** Records the exception as the span's error; the caller throws it. */
    public void throwException(Throwable e) {
        this.error = e;
    }

    public void error(Throwable e) {
        this.error = e;
    }

    public boolean isRealtime() {
        return EntityTracer.isRealtime();
    }

    @Override
    public void close() {
        log.debug("span {}.{} {} {}ms tags={} error={}", type, name, hint, System.currentTimeMillis() - start, tags, error);
    }
}
