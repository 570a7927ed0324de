// Stand-in for the platform's data-entity layer: the per-language rows of an object (one row per locale id,
// column "localeid"), each holding the texts of the multi-language fields in that language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.lang.Lang;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
    static final String LOCALE_ID = "localeid";
    /** Locale values handed out by createLocaleValue, by field name; kept in step with the rows. */
    private transient Map<String, OrmLocaleValue> views = new HashMap<>();

    public LocaleDynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        super(dynamicObjectType, parent);
    }

    /** A locale value of the field whose texts are read from and written to the rows of the collection. */
    public static ILocaleValue<String> createLocaleValue(LocaleDynamicObjectCollection col, IDataEntityProperty property) {
        OrmLocaleValue v = new OrmLocaleValue(col, property);
        for (DynamicObject row : col) {
            Object lang = row.get(LOCALE_ID);
            if (lang != null) {
                Object text = property.getValueFast(row);
                v.sync(lang.toString(), text == null ? null : text.toString());
            }
        }
        if (col.views == null) {
            col.views = new HashMap<>();
        }
        col.views.put(property.getName(), v);
        return v;
    }

    /** The row of the language, created when missing. */
    public DynamicObject getRow(String localeId, boolean create) {
        for (DynamicObject row : this) {
            if (localeId.equals(row.get(LOCALE_ID))) {
                return row;
            }
        }
        if (!create) {
            return null;
        }
        DynamicObject row = addNew();
        row.set(LOCALE_ID, localeId);
        return row;
    }

    public void setValue(IDataEntityProperty property, String localeId, Object value) {
        writeRow(property, localeId, value);
        OrmLocaleValue v = views == null ? null : views.get(property.getName());
        if (v != null) {
            v.sync(localeId, value == null ? null : value.toString());
        }
    }

    /** Writes every language of the value (the general "GLang" text is no row of its own). */
    public void setValue(IDataEntityProperty property, ILocaleString value) {
        for (Map.Entry<String, String> e : value.entrySet()) {
            if (!LocaleValue.GLANG.equals(e.getKey())) {
                setValue(property, e.getKey(), e.getValue());
            }
        }
    }

    public void setCurrentLocaleValue(IDataEntityProperty property, Object value) {
        setValue(property, Lang.get().toString(), value);
    }

    /** Empties the field's text in every language. */
    public void clearValue(IDataEntityProperty property) {
        for (DynamicObject row : this) {
            property.setValueFast(row, null);
            Object lang = row.get(LOCALE_ID);
            OrmLocaleValue v = views == null ? null : views.get(property.getName());
            if (v != null && lang != null) {
                v.sync(lang.toString(), null);
            }
        }
    }

    void writeRow(IDataEntityProperty property, String localeId, Object value) {
        DynamicObject row = getRow(localeId, value != null);
        if (row != null) {
            property.setValueFast(row, value);
        }
    }
}
