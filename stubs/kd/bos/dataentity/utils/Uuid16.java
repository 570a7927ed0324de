// Stand-in for the platform's 16-character unique id.
package kd.bos.dataentity.utils;

import java.util.UUID;

public final class Uuid16 {
    private final String value;

    private Uuid16(String value) {
        this.value = value;
    }

    public static Uuid16 create() {
        UUID u = UUID.randomUUID();
        String s = Long.toString(u.getMostSignificantBits() ^ u.getLeastSignificantBits(), 36).replace('-', 'z');
        return new Uuid16(org.apache.commons.lang3.StringUtils.leftPad(s, 16, '0'));
    }

    @Override
    public String toString() {
        return value;
    }
}
