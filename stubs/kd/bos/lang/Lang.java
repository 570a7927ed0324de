// Stand-in for the platform's language enum; the current language is the one of the thread's RequestContext.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public java.util.Locale getLocale() {
        String[] parts = name().split("_");
        return new java.util.Locale(parts[0], parts[1]);
    }

    public static Lang defaultLang() {
        return zh_CN;
    }

    public static Lang get() {
        RequestContext rc = RequestContext.get();
        return rc == null || rc.getLang() == null ? defaultLang() : rc.getLang();
    }
}
