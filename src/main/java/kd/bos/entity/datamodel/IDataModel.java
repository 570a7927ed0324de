package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * The data model of one form: the bill (or base data) being edited, its entity type, its context
 * variables and the services the form layer provides. Implemented by the form layer; this module
 * only reads and writes field values through it.
 */
public interface IDataModel {

    /** The main entity type of the data held by this model. */
    MainEntityType getDataEntityType();

    /** The header data entity. */
    DynamicObject getDataEntity();

    /** The header data entity; with includeEntry the entry rows are loaded too. */
    DynamicObject getDataEntity(boolean includeEntry);

    /** The property named key anywhere in the entity type (header, entry or sub-entry), or null. */
    IDataEntityProperty getProperty(String key);

    /** The value of a header field, or of an entry field on the entry's current row. */
    Object getValue(String key);

    /** The value of an entry field on the given row. */
    Object getValue(String key, int rowIndex);

    /**
     * Row-less write, the counterpart of getValue(key); use the rowIndex overload to write a
     * specific entry row.
     */
    void setValue(String key, Object value);

    /** Writes an entry field on the given row. */
    void setValue(String key, Object value, int rowIndex);

    /** Writes the value of the property on the given data entity (a header or a row). */
    void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value);

    /** Looks up the referenced data by its number and writes it into the property. */
    void setItemValueByNumber(IDataEntityProperty property, DynamicObject dataEntity, String number);

    /** The index of the entry's current row, or -1. */
    int getEntryCurrentRowIndex(String entryKey);

    /** Loads referenced data objects of the given type by their primary keys, keyed by pk. */
    Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pks);

    /** Loads referenced data objects of the given type that pass the filters, keyed by pk. */
    Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, List<QFilter> filters);

    /**
     * The result is typed Object; callers cast it to the type they stored with putContextVariable.
     */
    Object getContextVariable(String key);

    /**
     * Stores value under key for later getContextVariable calls on this model.
     */
    void putContextVariable(String key, Object value);

    /** A service the form layer attaches to the model (time, user, view update, defaults...). */
    <T> T getService(Class<T> serviceClass);

    /** Starts an initialization: value changes raise no change events until endInit. */
    void beginInit();

    /**
     * Ends what beginInit started; every beginInit needs a matching endInit, or change events stay
     * suppressed.
     */
    void endInit();
}
