// Stand-in for the platform's data-entity layer: the multi-language text of a field as a locale map bound to
// the object's locale rows: writing a language writes its row; "GLang" (the general text) stays in the map.
package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
    private final transient LocaleDynamicObjectCollection col;
    private final transient IDataEntityProperty property;

    public OrmLocaleValue(LocaleDynamicObjectCollection col, IDataEntityProperty property) {
        this.col = col;
        this.property = property;
    }

    @Override
    public String put(String localeId, String value) {
        String old = super.put(localeId, value);
        if (col != null && !GLANG.equals(localeId)) {
            col.writeRow(property, localeId, value);
        }
        return old;
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        for (Map.Entry<? extends String, ? extends String> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /** Takes a text already written to the rows. */
    void sync(String localeId, String value) {
        super.put(localeId, value);
    }
}
