// Stand-in for the platform's data-entity layer: a property of a data-entity type, reading and writing its value on a data object.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    String getAlias();

    LocaleString getDisplayName();

    Class<?> getPropertyType();

    IDataEntityType getParent();

    int getOrdinal();

    boolean isDbIgnore();

    String getTableGroup();

    Object getValue(Object dataEntity);

    Object getValueFast(Object dataEntity);

    void setValue(Object dataEntity, Object value);

    void setValueFast(Object dataEntity, Object value);

    default boolean isEnableNull() {
        return false;
    }

    default boolean hasDefaultValue() {
        return false;
    }

    default String toPlainString() {
        return getClass().getName() + "{name=" + getName() + ", alias=" + getAlias() + "}";
    }
}
