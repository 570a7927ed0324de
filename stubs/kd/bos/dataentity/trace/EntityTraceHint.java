// Stand-in for the platform's trace hints: whether a span is linked into the application-performance trace.
package kd.bos.dataentity.trace;

public final class EntityTraceHint {
    private static final EntityTraceHint LINK_APM = new EntityTraceHint(true);
    private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint(false);
    private final boolean linkAPM;

    private EntityTraceHint(boolean linkAPM) {
        this.linkAPM = linkAPM;
    }

    public static EntityTraceHint getHintLinkAPM() {
        return LINK_APM;
    }

    public static EntityTraceHint getHintDisLinkAPM() {
        return DIS_LINK_APM;
    }

    @Override
    public String toString() {
        return linkAPM ? "linkAPM" : "disLinkAPM";
    }
}
