package kd.bos.entity.validate;

import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;

/**
 * A validator of one field (required, scope): the field's property, key, display name and the rule
 * that tells an empty value.
 */
public abstract class SingleFieldValidator extends AbstractValidator {

    protected DynamicProperty vProperty;
    protected String fieldKey;
    protected String fieldName;
    protected IValueComparator valueComparetor;
    /** The model events (bit mask, as a rule's "ret") at which the client runs this check; 255 = all. */
    private int checkPoint = 255;

    public DynamicProperty getvProperty() {
        return vProperty;
    }

    /**
     * Stored as given, with no range check; 255 sets every bit of the low byte.
     */
    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }

    /** The precondition's fields plus the validated field itself. */
    @Override
    public Set<String> preparePropertys() {
        // Adds to the set the parent returned; a blank fieldKey leaves it as it was.
        Set<String> props = super.preparePropertys();
        if (StringUtils.isNotBlank(fieldKey)) {
            props.add(fieldKey);
        }
        return props;
    }
}
