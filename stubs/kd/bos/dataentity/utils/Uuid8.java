// Stand-in for the platform's 8-character short unique id.
package kd.bos.dataentity.utils;

import java.util.UUID;

public final class Uuid8 {
    private static final char[] CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private Uuid8() {
    }

    public static String generateShortUuid() {
        String hex = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(CHARS[Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16) % CHARS.length]);
        }
        return sb.toString();
    }
}
