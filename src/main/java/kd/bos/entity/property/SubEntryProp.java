package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

/**
 * Entry nested under an entry row (a sub-entry): each row of the parent entry holds its own rows.
 */
@SdkPublic
public class SubEntryProp extends EntryProp {

    private static final long serialVersionUID = 8880322982831L;

    public SubEntryProp() {
        super();
    }

    /**
     * dynamicItemPropertyType is the row type; each parent entry row holds its own collection of
     * it.
     */
    public SubEntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }
}
