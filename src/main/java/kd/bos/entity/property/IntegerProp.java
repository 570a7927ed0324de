/*
 * Holds an integer number field, built on DecimalProp. It defaults to 0, maps to SQL INTEGER and
 * the Integer Java type, and reports an estimated storage length of 4. The Web API path trims a
 * decimal string, then checks that the field is importable, the text is an integer, and the value
 * is within the data scope. It then writes the value and reads it back, and rejects the value if
 * the stored result differs from the input.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 整形字段属性
 */
@KSObject
@SdkPublic
public class IntegerProp extends DecimalProp {
    
    /**
     * Resource project name passed to ResManager for each error message in this class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
	private static final long serialVersionUID = -5575741726651721249L;
	
    public IntegerProp()
    {
      // A new field defaults to 0, not null.
      this._defaultValue = 0;
    }

     @Override
    public int getDbType() {
        return Types.INTEGER;
    }
     
    @Override
     public Class<?> getPropertyType() {
        return Integer.class;
    }
    
    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        IntegerColumnDesc desc = new IntegerColumnDesc(col.getKey(), this, col.getFieldProp());
        desc.setDisplayFormatString(col.getDisplayFormatString());
        desc.setMask(col.getMask());
        desc.setZeroShow(col.isZeroShow());
        return desc;
    }

	@Override
	@KSMethod
	public void setFieldValue(IDataModel dataModel, Object dataEntity, Object value) {
		// Writes straight to the entity through setValueFast, without using the data model.
		setValueFast(dataEntity, value);
	}

	@Override
	public void setFieldValueForWebApi(IDataModel dataModel, Object dataEntity, Object value, boolean checkImportable) {
        // Non-blank strings have zeros after the decimal point trimmed, so "12.00" passes the
        // integer check as "12".
        if (value instanceof String && StringUtils.isNotBlank(value)) {
            value = trimZero((String)value);
        }
        LocaleString displayName = this.getDisplayName();
        // The importable check runs before format validation, so a non-importable field is
        // rejected whatever its value.
        if (checkImportable && !isImportable()) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s不允许导入", "IntegerProp_0", BOS_ENTITY_METADATA),
                StringUtils.isNotBlank(displayName) ? displayName.toString() : this.getName()));
        }
        if(value != null) {
        	//错误数据类型判定
        	Pattern pat = Pattern.compile("^-?\\d+(\\d+)?$"); //\d+表示一位或者多位的数字
        	Matcher matcher = pat.matcher(value.toString());
        	if(!matcher.matches()) {
        		throw new KDBizException(String.format(
        				ResManager.loadKDString("数值字段“%1$s”格式不正确：%2$s", "IntegerProp_3", BOS_ENTITY_METADATA),
        				displayName!=null?displayName.toString():this.getName(), value));
        	}
        }
        if(StringUtils.isNotBlank(getDataScope()) && !checkScope(value)) {
        	throw new KDBizException(getDataScopeMessage(value));
		}
        // The input is captured as a BigDecimal before writing, with null counting as zero, so it
        // can be compared with the stored result.
        BigDecimal srcValue = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
		//错误数据值判定
		this.setFieldValue(dataModel, dataEntity, value);
		value = getValueFast(dataEntity);
		BigDecimal realValue = value == null ? BigDecimal.ZERO :new BigDecimal(value.toString());
		// Any difference between the input and the read-back value is reported as out of range,
		// quoting getDefaultConvertScope.
		if (srcValue.compareTo(realValue) != 0) {
			String err = String.format(
					ResManager.loadKDString("字段“%1$s”的值%2$s超出限定范围%3$s。", "IntegerProp_4", BOS_ENTITY_METADATA),
					displayName!=null?displayName.toString():this.getName(), srcValue.toString(), getDefaultConvertScope());
			throw new KDBizException(err);
		}
	}

	/**
	 * Range text shown in the out-of-range message; subclasses with other limits can override it.
	 */
	protected String getDefaultConvertScope(){
		return "[-2147483648,2147483647]";
	}

	
    /**
     * Example: "12.500" has its dot at 2, the scan from the end stops at '5' and gives "12.5".
     * "12.00" has only zeros after the dot and becomes "12". A string with no dot is returned
     * unchanged.
     */
    private String trimZero(String valStr) {
        StringBuilder sb = new StringBuilder(valStr);
        int i = sb.indexOf("."),j=sb.length()-1;
        if(i >= 0) {
            while(j > i) {
                if(sb.charAt(j) !='0') {
                    sb.setLength(j+1);
                    return sb.toString();
                }
                j--;
            }
            valStr = sb.substring(0,i);
        }
        return valStr;
    }

	@Override
	public long getEstimatedLen() {
		// Four bytes, matching a 32-bit integer column.
		return 4;
	}

	@Override
	public NumberPrecision create(FormatObject formatObject) {
		// Integer fields format numbers through IntegerPrecision instead of the decimal precision.
		return new IntegerPrecision(formatObject);
	}
}
