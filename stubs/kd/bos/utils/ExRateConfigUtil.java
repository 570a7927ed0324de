// Stand-in for the platform's exchange-rate precision settings: the switch and the precision per
// currency pair, as a caller sets them (off when unset); no default precision is set (0).
package kd.bos.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExRateConfigUtil {
    private static volatile boolean enablePrecisionControl;
    private static final Map<String, Integer> PAIR_PRECISION = new ConcurrentHashMap<>();

    public static boolean isEnableExRatePrecisionControl() {
        return enablePrecisionControl;
    }

    public static void setEnableExRatePrecisionControl(boolean enable) {
        enablePrecisionControl = enable;
    }

    public static int getExchangeRateDefaultPrecision() {
        return 0;
    }

    /** Precision set for the currency pair, else the default precision. */
    public static int getExchangeRatePrecision(Long originalCurrencyId, Long targetCurrencyId) {
        Integer p = PAIR_PRECISION.get(originalCurrencyId + "->" + targetCurrencyId);
        return p == null ? getExchangeRateDefaultPrecision() : p;
    }

    public static void setExchangeRatePrecision(long originalCurrencyId, long targetCurrencyId, int precision) {
        PAIR_PRECISION.put(originalCurrencyId + "->" + targetCurrencyId, precision);
    }
}
