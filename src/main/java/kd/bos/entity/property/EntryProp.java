/*
 * Describes a detail-row collection: a DynamicCollectionProperty whose value on a parent entity is
 * a DynamicObjectCollection of row objects. It holds row settings such as the default row count, a
 * must-have-a-row flag with its condition text, and a key field id. It joins validation by serving
 * as its own compare property and treating an empty collection as empty; when entryMustInput is
 * set, getValidators combines these into a RequiredValidator. getItem and setItem give indexed
 * access to the rows of one entity.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 主从关系中的明细属性对象
 */
@KSObject
@SdkPublic
public class EntryProp extends DynamicCollectionProperty
		implements IValidatorHanlder {

    private int defaultRows = 1;

    /**
     * 是否分录至少要存在一行
     */
    private boolean entryMustInput;
    /**
     * 明细必须录入条件
     */
    private String mustInputCondition;

	/**
	 * 关键字段标识
	 */
	private String keyFieldId;
    private static final long serialVersionUID = -5649903301594855285L;

    public EntryProp() {
    }

    public EntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("1")
    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    /**
     * DB中是否忽略这个字段
     */
    @KSMethod
    public boolean isDbIgnore() {
        return getItemType().isDbIgnore();
    }

    @KSMethod
    @SimplePropertyAttribute(name = "EntryMustInput")
    public boolean isEntryMustInput() {
        return entryMustInput;
    }

    public void setEntryMustInput(boolean entryMustInput) {
        this.entryMustInput = entryMustInput;
    }

    @SimplePropertyAttribute(name = "MustInputCondition")
    public String getMustInputCondition() {
        return mustInputCondition;
    }

    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }

	@KSMethod
	@SimplePropertyAttribute
	public String getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(String keyFieldId) {
		this.keyFieldId = keyFieldId;
	}

	/**
	 * Validators compare against the collection property itself rather than a field inside the
	 * rows.
	 */
	@Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    /**
     * Returns true only for an empty DynamicObjectCollection; null and any other type yield false.
     */
    @Override
    public IValueComparator getValueComparator() {
        return new IValueComparator() {

            public boolean compareValue(Object o) {
                if (o instanceof DynamicObjectCollection) {
                    return ((DynamicObjectCollection) o).isEmpty();
                }
                return false;
            }
        };
    }

    /**
     * Starts from a new list instead of a parent list, so the only validator it can return is the
     * required-row check, and only when entryMustInput is true; mustInputCondition is not read
     * here.
     */
    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> defaultValidators = new ArrayList<AbstractValidator>();
        if (entryMustInput) {
            RequiredValidator requiredValidator = new RequiredValidator(getCompareProp(),
                    getName(), getDisplayName().toString(), getValueComparator());
            defaultValidators.add(requiredValidator);
        }
        return defaultValidators;
    }

    /**
     * Both accessors take the collection straight from the entity via getValueFast and expect it
     * to be present; index bounds are those of the collection's own get and set.
     */
    public Object getItem(DynamicObject entity, int index) {
        DynamicObjectCollection col = (DynamicObjectCollection) getValueFast(entity);
        return col.get(index);
    }

    public void setItem(DynamicObject entity, int index, DynamicObject entry) {
        DynamicObjectCollection col = (DynamicObjectCollection) getValueFast(entity);
        col.set(index, entry);
    }

}
