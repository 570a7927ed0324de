package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BooleanProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BooleanColumnDesc extends ColumnDesc {

	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	int checkBoxItemShowStyle;

	LocaleString oTitle;

	LocaleString xTitle;

	/**
	 * @return the oTitle
	 */
	public LocaleString getOTitle() {
		return oTitle;
	}

	/**
	 * @return the xTitle
	 */
	public LocaleString getXTitle() {
		return xTitle;
	}

	/**
	 * @param oTitle the oTitle to set
	 */
	public void setOTitle(LocaleString oTitle) {
		this.oTitle = oTitle;
	}

	/**
	 * @param xTitle the xTitle to set
	 */
	public void setXTitle(LocaleString xTitle) {
		this.xTitle = xTitle;
	}

	/**
	 * @return the checkBoxItemShowStyle
	 */
	public int getCheckBoxItemShowStyle() {
		return checkBoxItemShowStyle;
	}

	/**
	 * @param checkBoxItemShowStyle the checkBoxItemShowStyle to set
	 */
	public void setCheckBoxItemShowStyle(int checkBoxItemShowStyle) {
		this.checkBoxItemShowStyle = checkBoxItemShowStyle;
	}

	public BooleanColumnDesc(String key, BooleanProp srcFieldProp, IDataEntityProperty fieldProp) {
		super(key, srcFieldProp, fieldProp);
	}

	/**
	 * Export (format type 2) gets localized yes/no text; list display gets a Boolean.
	 */
	@Override
	public Object getValue(DynamicObject dr) {
		Object value = super.getValue(dr);
		boolean b;
		// A null value is shown as false; non-Boolean values are true only when their text is "1".
		if(value == null) {
			b = false;
		}else if(value instanceof Boolean){
			b = (Boolean)value;
		}else{
			b = "1".equals(String.valueOf(value));
		}
		if(this.getFormaType()==2) {
			return b ? ResManager.loadKDString("是", "BooleanColumnDesc_0", BOS_ENTITY_METADATA) : ResManager.loadKDString("否", "BooleanColumnDesc_1", BOS_ENTITY_METADATA);
		}
		return b;
	}
}
