package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * Binder of the metadata serializers: a "_Type_" name (an XML element name) is the simple class
 * name registered in EntityItemTypes; names it does not know are left to the base binder, which
 * reads them as the declared type of the property.
 */
public class EntityDcBinder extends DcBinder {

    @Override
    public IDataEntityType bindToType(String typeName) {
        // A null name skips the registry and goes straight to the base binder.
        IDataEntityType dt = typeName == null ? null : EntityItemTypes.getDataEntityType(typeName);
        return dt != null ? dt : super.bindToType(typeName);
    }
}
