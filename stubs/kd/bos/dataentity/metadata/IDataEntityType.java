// Stand-in for the platform's data-entity layer: the type of a data object: its name, table, properties and primary key.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    String getAlias();

    LocaleString getDisplayName();

    String getExtendName();

    String getDBRouteKey();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    IDataEntityType getParent();

    boolean isDbIgnore();

    Object createInstance();

    Class<?> getClrType();

    default DataEntityCacheType getCacheType() {
        return DataEntityCacheType.None;
    }

    default IDataEntityProperty getProperty(String name) {
        return getProperties().get(name);
    }

    default String getVersion() {
        return null;
    }

    default String toPlainString() {
        return getClass().getName() + "{name=" + getName() + ", alias=" + getAlias() + ", properties="
                + getProperties() + "}";
    }
}
