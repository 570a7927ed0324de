/*
 * Column for administrative-division fields. It reads the stored division id through
 * ColumnDesc.getValue and turns it into a slash-joined path of the country name and division
 * names, using the map returned by ORMUtil.getAdminDivisionInfo.
 */
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.property.AdminDivisionProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 行政区域控件列
 */
@SdkPublic
public class AdminDivisionColumnDesc extends ColumnDesc {

	private AdminDivisionProp adminDivisionProp;

	public AdminDivisionProp getAdminDivisionProp() { return adminDivisionProp; }

	/**
	 * 行政区域显示样式
	 */
	private int showStyle;

	public AdminDivisionColumnDesc(String key, AdminDivisionProp adminDivisionProp, IDataEntityProperty fieldProp) {
		super(key, adminDivisionProp, fieldProp);
		this.adminDivisionProp = adminDivisionProp;

	}

	@Override
	public Object getValue(DynamicObject dr) {
		Object value = super.getValue(dr);
		// A null or blank id returns null before any lookup is made.
		if (value == null || StringUtils.isBlank(value.toString())) {
			return null;
		}

		Map<String, Object> adminDivision = ORMUtil.getAdminDivisionInfo(String.valueOf(value));
		Object countryName = adminDivision.get("countryName");
		Object adminvisionAry = adminDivision.get("adminvisionAry");
		if(countryName != null && adminvisionAry != null){
			// With countryName "C" and adminvisionAry {"P","X"} the result is "C/P/X"; if the
			// array is missing, only the country name is returned, which may itself be null.
			return countryName+"/"+String.join("/", (String[])adminvisionAry);
		}else{
			return countryName;
		}

	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}
}
