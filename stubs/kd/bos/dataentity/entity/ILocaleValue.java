// Stand-in for the platform's data-entity layer: a value held per language (locale id -> value).
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
    T getItem(String localeId);

    void setItem(String localeId, T value);

    /** The value of the current language, falling back to another language when it has none. */
    T getLocaleValue();

    void setLocaleValue(T value);

    /** The value of the current language only. */
    T getDefaultItem();
}
