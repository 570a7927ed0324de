// Stand-in for the platform's data-entity layer: a value held per language; the current language comes
// from the calling thread's RequestContext (Lang.get()).
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleValue<T> extends HashMap<String, T> implements ILocaleValue<T> {
    private static final long serialVersionUID = 1L;
    /** The language-neutral ("general") value that multi-language fields also keep. */
    public static final String GLANG = "GLang";

    public LocaleValue() {
    }

    /** The value for the current language. */
    public LocaleValue(T value) {
        setLocaleValue(value);
    }

    public LocaleValue(String localeId, T value) {
        setItem(localeId, value);
    }

    @Override
    public T getItem(String localeId) {
        return get(localeId);
    }

    @Override
    public void setItem(String localeId, T value) {
        put(localeId, value);
    }

    protected static String currentLocaleId() {
        return Lang.get().toString();
    }

    /** Current language, then zh_CN, then the general value, then any non-empty value. */
    @Override
    public T getLocaleValue() {
        T v = get(currentLocaleId());
        if (isEmpty(v)) {
            v = get(Lang.zh_CN.toString());
        }
        if (isEmpty(v)) {
            v = get(GLANG);
        }
        if (isEmpty(v)) {
            for (T o : values()) {
                if (!isEmpty(o)) {
                    return o;
                }
            }
        }
        return v;
    }

    private static boolean isEmpty(Object v) {
        return v == null || (v instanceof String && ((String) v).isEmpty());
    }

    @Override
    public void setLocaleValue(T value) {
        setItem(currentLocaleId(), value);
    }

    @Override
    public T getDefaultItem() {
        return getItem(currentLocaleId());
    }
}
