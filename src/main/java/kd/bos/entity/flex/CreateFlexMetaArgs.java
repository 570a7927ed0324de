package kd.bos.entity.flex;

import java.util.List;

/**
 * Input for building the runtime metadata of a flex field: the form, the field path (qualified by
 * its entry), the flex type and the ids of the chosen flex dimensions.
 */
public class CreateFlexMetaArgs {

    private final String formNumber;
    private final String flexFieldKey;
    private final int flexTypeId;
    private final List<Long> propertyIds;

    public CreateFlexMetaArgs(String formNumber, String flexFieldKey, int flexTypeId, List<Long> propertyIds) {
        this.formNumber = formNumber;
        this.flexFieldKey = flexFieldKey;
        this.flexTypeId = flexTypeId;
        // The list is stored by reference, not copied, so later changes by the caller show here.
        // All other fields are final values.
        this.propertyIds = propertyIds;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public String getFlexFieldKey() {
        return flexFieldKey;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public List<Long> getPropertyIds() {
        return propertyIds;
    }
}
