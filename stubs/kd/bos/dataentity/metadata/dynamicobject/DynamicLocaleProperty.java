// Stand-in for the platform's data-entity layer: the collection of per-language rows (locale id + texts)
// behind multi-language text fields.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;

public class DynamicLocaleProperty extends DynamicCollectionProperty {
    private static final long serialVersionUID = 1L;

    public DynamicLocaleProperty() {
    }

    public DynamicLocaleProperty(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    @Override
    protected DynamicObjectCollection createBlankCollectonObject(DynamicObject parent) {
        return new LocaleDynamicObjectCollection(_collectionItemPropertyType, parent);
    }
}
