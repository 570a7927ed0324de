// Stand-in for the platform's internationalisation service: keeps each user's format settings as a caller sets them.
package kd.bos.inte.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.inte.api.IInteService;

public class InteServiceImpl implements IInteService {
    private final Map<Long, Map<String, Object>> userFormats = new ConcurrentHashMap<>();

    @Override
    public Map<String, Object> getUserFormat(long userId) {
        // a user with no settings has an empty map (callers read it without a null check)
        return userFormats.getOrDefault(userId, new java.util.HashMap<>());
    }

    /** Sets (or, with null, removes) the format settings of a user. */
    public void setUserFormat(long userId, Map<String, Object> format) {
        if (format == null) {
            userFormats.remove(userId);
        } else {
            userFormats.put(userId, format);
        }
    }
}
