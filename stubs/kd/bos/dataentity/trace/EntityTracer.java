// Stand-in for the platform's entity tracer: creates spans; real-time tracing is on with -Dentity.trace.realtime=true.
package kd.bos.dataentity.trace;

import java.util.Map;

public final class EntityTracer {
    private EntityTracer() {
    }

    public static boolean isRealtime() {
        return Boolean.getBoolean("entity.trace.realtime");
    }

    public static EntityTraceSpan create(String type, String name) {
        return create(type, name, EntityTraceHint.getHintLinkAPM());
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan(type, name, hint);
    }

    /** Records the exception and tags in a span of its own; the caller throws the exception. */
    public static void throwException(String type, String name, EntityTraceHint hint, Throwable e, Map<String, Object> tags) {
        try (EntityTraceSpan span = create(type, name, hint == null ? EntityTraceHint.getHintLinkAPM() : hint)) {
            if (tags != null) {
                tags.forEach(span::addTag);
            }
            span.throwException(e);
        }
    }
}
