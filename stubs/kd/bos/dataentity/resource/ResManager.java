// Stand-in for the platform's localized-text resources: no resource bundles, a text is the (zh_CN) text the caller gives.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public final class ResManager {
    private ResManager() {
    }

    /** Returns the given text; when arguments are passed they are applied with String.format. */
    public static String loadKDString(String text, String resourceId, String group, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }

    /**
     * Ignores resourceId and group, by which the platform finds translations.
     */
    public static String loadKDString(String text, String resourceId, SubSystemType group, Object... args) {
        return loadKDString(text, resourceId, group == null ? null : group.name(), args);
    }

    /** The text as a LocaleString for the current language. */
    public static LocaleString getLocaleString(String text, String resourceId, String group) {
        return new LocaleString(text);
    }

    public static String getLanguage() {
        return Lang.get().toString();
    }
}
