// Stand-in for the platform's data-entity layer: a text held per language; toString gives the text of the
// current language (see LocaleValue.getLocaleValue).
package kd.bos.dataentity.entity;

import java.util.Map;

public class LocaleString extends LocaleValue<String> implements ILocaleString {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    /** The text of the current language. */
    public LocaleString(String text) {
        setLocaleValue(text);
    }

    public LocaleString(String localeId, String text) {
        super(localeId, text);
    }

    /** A copy of the language -> text map; empty for null. */
    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString s = new LocaleString();
        if (map != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
                s.setItem(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return s;
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
