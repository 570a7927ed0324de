/*
 * Builds a text cell from a template whose {fieldKey} placeholders are filled with the values of
 * other column descriptors, each reduced to a single display value.
 */
package kd.bos.entity.list.column;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DynamicTextColumnDesc extends AbstractColumnDesc {

	String formatExpression;
	List<AbstractColumnDesc> columnDescs;

	public String getFormatExpression() {
		return formatExpression;
	}

	public void setFormatExpression(String formatExpression) {
		this.formatExpression = formatExpression;
	}

	public DynamicTextColumnDesc(String key, List<AbstractColumnDesc> columnDescs, String formatExpression) {
		super(key);
		this.columnDescs = columnDescs;
		this.formatExpression = formatExpression;
	}

	private boolean isArray(Object obj) {
		if (obj == null)
			return false;
		return obj.getClass().isArray();
	}

	@Override
	public Object getValue(DynamicObject dr) {
		String newFormatExpression = this.formatExpression;
		if (StringUtils.isBlank(newFormatExpression))
			return "";
		Object[] values = new Object[this.columnDescs.size()];
		int i = 0;
		for (AbstractColumnDesc desc : this.columnDescs) {
			// Each child descriptor inherits this column's user option and format before its value
			// is read.
			desc.setListUserOption(this.getListUserOption());
			desc.setUserFormat(this.getUserFormatObject());
			// Dots become underscores in both template and key so they match, then each
			// placeholder turns into a positional specifier; for example "{name}-{org.number}"
			// with descriptors name and org.number becomes "%1$s-%2$s".
			newFormatExpression = newFormatExpression.replace('.','_');
			String fieldKey = desc.getFieldKey().replace('.','_');
			newFormatExpression = newFormatExpression.replace(String.format("{%s}", fieldKey),
					String.format("%%%s$s", i + 1));
			Object value = getDescValue(dr, desc);
			// Null values print as empty strings instead of "null".
			values[i++] = (value == null) ? "" : value;
		}
		if (StringUtils.isBlank(newFormatExpression))
			return "";
		return String.format(newFormatExpression, values);
	}

	/**
	 * Combo values are looked up by item name, and any array result, such as the value-and-raw
	 * pairs of number and date columns, is cut to its first element.
	 */
	private Object getDescValue(DynamicObject dr, AbstractColumnDesc desc) {
		Object value = null;
		if (desc instanceof ComboColumnDesc) {
			ComboColumnDesc comboColumnDesc = (ComboColumnDesc) desc;
			value = desc.getValue(dr);
			if (value != null) {
				value = comboColumnDesc.getComboProp().getItemByName(value.toString());
			}
		} else if (desc instanceof NumberColumnDesc || desc instanceof DateTimeColumnDesc) {
			value = desc.getValue(dr);
			if (this.isArray(value)) {
				Object[] arrayValues = (Object[]) value;
				value = arrayValues[0];
			}
		} else {
			value = desc.getValue(dr);
		}
		if (value instanceof Object[]){
			return ((Object[])value)[0];
		} else {
			return value;
		}
	}
	
}
