/*
 * Hands out format helpers and per-user format settings. get creates a new helper on each call, so
 * each caller has its own cache. getFormat(Long) fetches a user's settings map from the
 * internationalisation service. It converts each section into a typed object by a JSON round trip
 * and collects them in a FormatObject.
 */
package kd.bos.entity.format;

import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.MapUtils;

/**
 * 格式工具类，获取目标格式工具类。
 *
 */
@SdkPublic
public class FormatFactory {

    /**
     * 通过类型获取目标格式工具类
     *
     * @param type
     * @return
     */
    public static IFormat get(FormatTypes type) {
        IFormat fmt = null;
        // Switching on a null type throws NullPointerException. A constant with no case returns
        // null.
        switch (type) {
            case Date:
                fmt = new DateFormat();
                break;
            case Time:
                fmt = new TimeFormat();
                break;
            case Currency:
                fmt = new CurrencyFormat();
                break;
            case Number:
                fmt = new NumberFormat();
                break;
            default:
                break;
        }

        return fmt;
    }


    public static FormatObject getFormat(Long userId) {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Map<String, Object> fmt = inteService.getUserFormat(userId);
        // A null or empty settings map gives null rather than an empty FormatObject.
        if (MapUtils.isEmpty(fmt)) {
            return null;
        }
        return getFormat(fmt);
    }

    private static FormatObject getFormat(Map<String, Object> userFormat) {
        FormatObject result = new FormatObject();
        // The numberFormat, timeFormat, currencyFormat and dateFormat entries must be present,
        // since isEmpty and toString are called on them directly. Only locale is optional.
        Map<String, Object> numberFormat = (Map<String, Object>) userFormat.get("numberFormat");
        Map<String, Object> timeFormat = (Map<String, Object>) userFormat.get("timeFormat");
        Map<String, Object> currencyFormat = (Map<String, Object>) userFormat.get("currencyFormat");
        Object localeObj = userFormat.get("locale");
        // Without a locale entry the JVM default is used, in toString form such as "zh_CN", which
        // DateFormatObject.getLocale can parse.
        String locale = Locale.getDefault().toString();
        if (localeObj != null) {
            locale = (String) localeObj;
        }
        if (!numberFormat.isEmpty()) {
            // Each section map is written as JSON and read back as the target type, so its keys
            // fill that type's properties.
            String fmt = SerializationUtils.toJsonString(numberFormat);
            result.setNumberFormat(SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
        }
        if (!timeFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(timeFormat);
            TimeFormatObject timeFormatObject = (TimeFormatObject) SerializationUtils.fromJsonString(fmt, TimeFormatObject.class);
            // Only the time and date settings receive the locale.
            timeFormatObject.setLocaleStr(locale);
            result.setTimeFormat(timeFormatObject);
        }
        if (!currencyFormat.isEmpty()) {
            String fmt = SerializationUtils.toJsonString(currencyFormat);
            result.setCurrencyFormat(SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
        }

        String dateFormat = userFormat.get("dateFormat").toString();
        // The time zone is left empty, so DateFormat keeps the JVM default zone.
        DateFormatObject dateFormatObject = new DateFormatObject(dateFormat, "", locale);
        result.setDateFormat(dateFormatObject);
        return result;
    }
}
