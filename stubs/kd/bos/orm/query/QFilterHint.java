// Stand-in for the ORM's like-hint: tells a QFilter where to put the wildcards of a like value.
package kd.bos.orm.query;

public enum QFilterHint {
    CONTAINS, STARTWITH, ENDWITH, NOT_CONTAINS;

    /** The like pattern for a raw value: %v%, v%, %v. */
    public String pattern(Object value) {
        String v = String.valueOf(value);
        switch (this) {
            case STARTWITH: return v + "%";
            case ENDWITH: return "%" + v;
            default: return "%" + v + "%";
        }
    }
}
