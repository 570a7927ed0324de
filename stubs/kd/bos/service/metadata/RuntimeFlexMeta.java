// Stand-in for the platform's runtime flex metadata, the class that RuntimeFlexMetaService names: builds the
// flex entity type of a flex field, one property per dimension made by FlexEntityMetaUtils.createProperty
// (a base-data dimension with its "_id" property), primary key "id".
package kd.bos.service.metadata;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;

public class RuntimeFlexMeta {
    private final FlexEntityType type = new FlexEntityType();

    public RuntimeFlexMeta(CreateFlexMetaArgs args) {
        type.setName(args.getFormNumber() + "_flex");
        LongProp pk = new LongProp();
        pk.setName("id");
        pk.setPrimaryKey(true);
        type.registerSimpleProperty(pk);
        List<FlexProperty> fps = FlexEntityMetaUtils.getFlexProperty(args.getPropertyIds());
        for (FlexProperty fp : fps) {
            DynamicProperty p = FlexEntityMetaUtils.createProperty(args.getFlexFieldKey(), fp);
            if (p instanceof BasedataProp) {
                LongProp refId = new LongProp();
                refId.setName(p.getName() + "_id");
                type.registerSimpleProperty(refId);
                ((BasedataProp) p).setRefIdProp(refId);
                type.registerComplexProperty((BasedataProp) p);
            } else {
                type.registerSimpleProperty((DynamicSimpleProperty) p);
            }
        }
        type.setFlexProperties(fps);
    }

    public FlexEntityType getDataEntityType() {
        return type;
    }
}
