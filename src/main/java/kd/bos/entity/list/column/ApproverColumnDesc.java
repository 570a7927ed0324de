/*
 * Column that shows an approver text for each row, looked up by the row's primary key as a string
 * in a map supplied through setApproverNums.
 */
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ApproverColumnDesc extends AbstractColumnDesc {

	Map<String, String> approverNums;

	/**
	 * @return the approverNums
	 */
	public Map<String, String> getApproverNums() {
		return approverNums;
	}

	/**
	 * @param approverNums
	 *            the approverNums to set
	 */
	public void setApproverNums(Map<String, String> approverNums) {
		this.approverNums = approverNums;
	}

	public ApproverColumnDesc(String key) {
		super(key);
	}

	@Override
	public Object getValue(DynamicObject dr) {
		// No map, or no entry for the row, yields an empty string rather than null.
		if (approverNums == null) {
			return "";
		}

		Object value = approverNums.get(dr.getPkValue().toString());
		if (value == null) {
			value = "";
		}
		return value;
	}

}
