package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Compare category
 * 
 */
@SdkPublic
public class CompareCategory implements Cloneable {

	/*
	 * Category id, marked the category of compare type.
	 */
	private String id;

	/*
	 * Category name, for display.
	 */
	private LocaleString name;

	/*
	 * The compare type collection of this category.
	 */
	private List<CompareType> compareTypes = new ArrayList<>(10);

	/**
	 * Get the category id
	 * 
	 * @return the id of this category.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	/**
	 * Set category id.
	 * 
	 * 
	 * @param id
	 *            the new id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the category name.
	 * 
	 * 
	 * @return category name.
	 */
	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	/**
	 * Set category name
	 * 
	 * 
	 * @param name
	 *            the new name.
	 */
	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * Get the compare types of this category.
	 * 
	 * 
	 * @return the compare types of this category.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = CompareType.class)
	public List<CompareType> getCompareTypes() {
		// There is no setter. Callers fill this live list directly, and clone() is the only place
		// that replaces it.
		return compareTypes;
	}

	/**
	 * Clone a new instance.
	 * 
	 * 
	 * @return A copy of this instance.
	 * @see java.lang.Object#clone()
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone() copies fields shallowly, so without the next steps both instances would
		// share one compareTypes list.
		CompareCategory clone = (CompareCategory) super.clone();
		List<CompareType> cloneCompareTypes = new ArrayList<>(10);
		for (CompareType item : this.compareTypes) {
			// Each item is cloned too, so editing a type in the copy leaves the source category
			// untouched. The name LocaleString is still shared.
			cloneCompareTypes.add((CompareType) item.clone());
		}
		clone.compareTypes = cloneCompareTypes;
		return clone;
	}
}
