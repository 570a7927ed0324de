// Stand-in for the platform's data-entity layer: maps the type names written by DcJsonSerializer /
// DcxmlSerializer ("_Type_", XML element names) to data-entity types and back, and carries the language
// (LCId) that plain texts of LocaleString properties are read under.
package kd.bos.dataentity.serialization;

import org.dom4j.Element;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.lang.Lang;

public class DcBinder {
    private String lcId;

    /**
     * The type written under the name, or null when the binder does not know the name (the serializer then
     * uses the declared type of the property being read). Subclasses register their types here.
     */
    public IDataEntityType bindToType(String typeName) {
        return null;
    }

    /** The name an object of the type is written under: the type's name. */
    public String bindToName(IDataEntityType dt) {
        return dt.getName();
    }

    /** The type describing the object: that of its class's annotations. */
    public IDataEntityType getDataEntityType(Object entity) {
        return OrmUtils.getDataEntityType(entity.getClass());
    }

    /** The language plain texts of LocaleString properties belong to; the current language when unset. */
    public String getLCId() {
        return lcId == null ? Lang.get().toString() : lcId;
    }

    public void setLCId(String lcId) {
        this.lcId = lcId;
    }

    boolean isLCIdSet() {
        return lcId != null;
    }

    /**
     * Reads the XML element of a simple property into the object; true when the element was dealt with.
     * A LocaleString property given as plain text gets the text for getLCId(), keeping its other languages.
     */
    public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
        DcxmlSerializer.readSimpleElement(this, property, propElement, entity);
        return true;
    }
}
