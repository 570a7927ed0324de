package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A base data field shown through a property of the referenced object (refDisplayProp, e.g.
 * "price" or "currency.amount"); when needRowFmt is set, each row is formatted by that object.
 */
public class FmtBaseDataPropField extends FmtField {

    /**
     * May be a dotted path into the referenced object, as in "currency.amount".
     */
    private final String refDisplayProp;
    private final boolean needRowFmt;

    public FmtBaseDataPropField(IDataEntityProperty fieldProp, String fieldName, String refDisplayProp, boolean needRowFmt) {
        // The third FmtField argument is always null for this field kind.
        super(fieldProp, fieldName, null);
        this.refDisplayProp = refDisplayProp;
        this.needRowFmt = needRowFmt;
    }

    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public boolean isNeedRowFmt() {
        return needRowFmt;
    }
}
