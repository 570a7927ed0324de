// Stand-in for the platform's internationalisation service interface (per-user format settings).
package kd.bos.inte.api;

import java.util.Map;

public interface IInteService {
    /**
     * The user's format settings: "numberFormat", "timeFormat", "currencyFormat" (maps), "dateFormat",
     * optionally "locale" and "calendarFormat"; null when the user has none.
     */
    Map<String, Object> getUserFormat(long userId);
}
