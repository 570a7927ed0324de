// Stand-in for the platform's hand-written signature service: keeps each user's signature as a caller sets it.
package kd.bos.portal.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandWrittenSignServiceImpl implements IHandWrittenSignService {
    private final Map<Long, String> signs = new ConcurrentHashMap<>();

    @Override
    public String getHandWrittenSign(long userId) {
        return signs.get(userId);
    }

    /** Sets (or, with null, removes) the signature of a user. */
    public void setHandWrittenSign(long userId, String sign) {
        if (sign == null) {
            signs.remove(userId);
        } else {
            signs.put(userId, sign);
        }
    }
}
