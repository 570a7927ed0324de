/*
 * Wraps one entry or subentry row object together with its row index and, for subentry rows, the
 * index of the entry row it belongs to. The parent index is worked out once in the constructor,
 * and the getters are exposed to scripts.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.SubEntryType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据体行数据
 */
@KSObject
@SdkPublic
public class RowDataEntity {

	/**
	 * Stays -1 unless the row belongs to a subentry type whose parent row can be located.
	 */
	private int parentRowIndex = -1;

	private int rowIndex;

	private DynamicObject dataEntity;

	public RowDataEntity(int rowIndex, DynamicObject dataEntity) {
		this.rowIndex = rowIndex;
		this.dataEntity = dataEntity;
		// The parent index is the parent row's seq minus one when it has a seq property, so seq 3
		// gives 2. Otherwise it is the parent's position within the bill's collection named after
		// the parent's entity type, if the bill has such a property.
		if (this.dataEntity.getDataEntityType() instanceof SubEntryType && this.dataEntity.getParent() != null) {
			DynamicObject entryRow = (DynamicObject) this.dataEntity.getParent();
			if (entryRow != null && entryRow.getDataEntityType().getProperties().containsKey("seq")) {
				parentRowIndex = entryRow.getInt("seq") - 1;
			} else if (entryRow != null && entryRow.getParent() != null) {
				DynamicObject billObj = (DynamicObject) entryRow.getParent();
				if (billObj.getDataEntityType().getProperties().containsKey(entryRow.getDataEntityType().getName())) {
					DynamicObjectCollection entryRows = billObj
							.getDynamicObjectCollection(entryRow.getDataEntityType().getName());
					parentRowIndex = entryRows.indexOf(entryRow);
				}
			}
		}
	}

	@KSMethod
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/**
	 * Replacing the object does not recompute parentRowIndex, which still reflects the object
	 * given to the constructor.
	 */
	public void setDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	/**
	 * 父行索引，只有分录才有父行索引
	 */
	@KSMethod
	public int getParentRowIndex() {
		return parentRowIndex;
	}

	@KSMethod
	public int getRowIndex() {
		return rowIndex;
	}
}
