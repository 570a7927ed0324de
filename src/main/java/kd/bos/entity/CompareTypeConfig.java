/*
 * Holds the list of CompareTypeField entries, exposed as a metadata collection property; it starts
 * empty and addCompareTypeField appends to whichever list is current, including one installed by
 * the setter.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CompareTypeConfig {

	private List<CompareTypeField> compareTypeFields = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = CompareTypeField.class)
	public List<CompareTypeField> getCompareTypeFields() {
		return compareTypeFields;
	}

	public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
		this.compareTypeFields = compareTypeFields;
	}

	/**
	 * Appends with no duplicate check; after setCompareTypeFields(null) this throws
	 * NullPointerException.
	 */
	public void addCompareTypeField(CompareTypeField compareTypeField) {
		this.compareTypeFields.add(compareTypeField);
	}

}
