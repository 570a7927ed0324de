package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

/**
 * Entry of base data holding the dated versions of its names (one row per validity range).
 */
@SdkPublic
public class NameVersionEntryProp extends EntryProp {

    private static final long serialVersionUID = 13728469592651L;

    public NameVersionEntryProp() {
        super();
    }

    public NameVersionEntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }
}
