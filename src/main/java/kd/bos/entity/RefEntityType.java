package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

/**
 * Entity type of a referenced entity (base data or bill), as RefEntityTypeCache keeps it. Unlike
 * MainEntityType it keeps its RefPropTypes after init: the references are filled later, on
 * demand, by RefEntityTypeCache through fillRefType / fillRefEntityTypes.
 */
@SdkPublic
public class RefEntityType extends BasedataEntityType {
    private static final long serialVersionUID = 3962811396424458721L;

    /**
     * Placeholder the local cache holds for a dropped entry; RefEntityTypeCache treats it as a miss.
     */
    public static final RefEntityType Empty = new RefEntityType();
    static {
        Empty.setName("empty");
    }

    /**
     * Synchronized like fillRefEntityTypes, so the two never interleave on refPropTypes.
     */
    @Override
    public synchronized void endInit() {
        // MainEntityType.endInit resolves the references and drops the list; here the list is
        // hidden from it and put back afterwards.
        List<RefPropType> keep = this.refPropTypes;
        this.refPropTypes = null;
        try {
            super.endInit();
        } finally {
            this.refPropTypes = keep;
        }
    }

    /**
     * Sets the complex types (and "_id" properties) of the reference properties from the given
     * types, keyed by referenced entity number. The list is then dropped, so a cached type is not
     * filled twice.
     */
    public synchronized void fillRefEntityTypes(Map<String, DynamicObjectType> types) {
        fillRefType(this, types);
        // Dropped after filling; a later call on this instance fills nothing from the list.
        this.refPropTypes = null;
    }
}
