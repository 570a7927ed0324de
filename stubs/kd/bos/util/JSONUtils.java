// Stand-in for the platform's JSON helper (Jackson based).
package kd.bos.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;

public final class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
