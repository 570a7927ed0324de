/*
 * Describes a decimal field: its total digit count, fraction digits, optional min/max range and
 * summary target, plus how incoming values become stored BigDecimals. setFieldValue converts any
 * supported input type, then ensurePrecision rejects values whose integer part is too long and
 * rounds the fraction to the scale given by a lazily built IGetScale handler.
 * setFieldValueForWebApi wraps that path with import, format, range and truncation checks.
 * checkScope, getValidators and getValueComparator feed the validation layer, and the list-column
 * and entity-tree helpers pass the same settings to display code.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IScopeCheck;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 数值类的属性对象
 */
@KSObject
@SdkPublic
public class DecimalProp extends FieldProp implements IScopeCheck, INumberPrecision {

    private static Log log = LogFactory.getLog(DecimalProp.class);

    private static final long serialVersionUID = -2487329623607956786L;

    /**
     * Resource project name passed with each message key to ResManager.loadKDString.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

    private boolean useRegion = true;
    /**
     * Total digit count; the integer part may hold precision minus scale digits, which is 13 with
     * the defaults 23 and 10.
     */
    private int precision = 23;
    /**
     * Configured fraction digits; passed to IGetScale.create and used by checkPrecision to size
     * the integer-digit limit.
     */
    private int scale = 10;
    /**
     * Range text shown in out-of-range messages; when it is blank, setFieldValueForWebApi skips
     * checkScope.
     */
    private String dataScope;

    /**
     * Bounds used by checkScope, each optional: null leaves that side open, and inclMin/inclMax
     * choose between an inclusive and an exclusive comparison.
     */
    private BigDecimal min;
    private BigDecimal max;

    private boolean inclMin;
    private boolean inclMax;

    /**
     * Property name handed to IGetScale.create together with getPrecisionPropName when the scale
     * handler is built; also written into the entity tree node as ControlPropName.
     */
    private String controlPropName;

    /**
     * Built on first use by getScaleHandler and cached; being transient, a deserialized instance
     * builds it again from whichever model is passed next.
     */
    private transient IGetScale scaleHandler;

    private SummaryToField summaryToField;

    /**
     * Sets zero as the default value, together with the compare settings and a numeric filter
     * control.
     */
    public DecimalProp() {
        _defaultValue = BigDecimal.ZERO;
        compareGroupID = "0,4";
        defaultCompareTypeId = "67";
        defaultMultiCompareTypeId = "17";
        filterControlType = "number";
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    /**
     * Returns empty here; an override supplies the name that createScaleHander passes to
     * IGetScale.create.
     */
    protected String getPrecisionPropName() {
        return "";
    }

    @KSMethod
    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("23")
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("10")
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Caches the first handler it builds, so later calls return that handler even when a different
     * model is passed.
     */
    @SdkInternal
    protected IGetScale getScaleHandler(IDataModel model) {
        if (scaleHandler == null) {
            scaleHandler = createScaleHander(model);
        }
        return scaleHandler;
    }

    /**
     * Builds the handler from the control property name, the precision property name and the
     * configured scale.
     */
    @SdkInternal
    protected IGetScale createScaleHander(IDataModel model) {
        return IGetScale.create(model, this, getControlPropName(), getPrecisionPropName(),
                getScale());
    }

    @SimplePropertyAttribute
    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    @KSMethod
    @SimplePropertyAttribute
    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    @KSMethod
    @SimplePropertyAttribute
    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "InclMin")
    public boolean isInclMin() {
        return inclMin;
    }

    public void setInclMin(boolean inclMin) {
        this.inclMin = inclMin;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "InclMax")
    public boolean isInclMax() {
        return inclMax;
    }

    public void setInclMax(boolean inclMax) {
        this.inclMax = inclMax;
    }

    @ComplexPropertyAttribute
    public SummaryToField getSummaryToField() {
        return summaryToField;
    }

    public void setSummaryToField(SummaryToField summaryToField) {
        this.summaryToField = summaryToField;
    }

    @Override
    public int getDbType() {
        return 3;
    }

    @Override
    public Class<?> getPropertyType() {
        return BigDecimal.class;
    }

    /**
     * Copies the list field's zero-show flag onto number column descriptors; other descriptor
     * types are returned unchanged.
     */
    @Override
    public AbstractColumnDesc getListColumnDesc(ListField col) {
        AbstractColumnDesc desc = super.getListColumnDesc(col);
        if(desc instanceof NumberColumnDesc) {
            ((NumberColumnDesc) desc).setZeroShow(col.isZeroShow());
        }
        return desc;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        DecimalColumnDesc decimalColumnDesc = new DecimalColumnDesc(col.getKey(), this, col.getFieldProp());
        return decimalColumnDesc;
    }

    /**
     * Stores a value that arrived through the web API and fails rather than silently altering it.
     * The order matters: percent text is converted first so the format check accepts it, the range
     * is checked on the caller's value, then setFieldValue stores the rounded value, which is read
     * back and compared with the original.
     */
    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {
        if (checkImportable && !isImportable()) {
            LocaleString dispName = getDisplayName();
            throw new KDBizException(String
                    .format(ResManager.loadKDString("%s不允许导入", "DecimalProp_0", BOS_ENTITY_METADATA, new Object[0]),
                            StringUtils.isNotBlank(dispName) ? dispName.toString() : getName()));
        }
        LocaleString displayName = getDisplayName();

        // 百分比字符串先换算成小数，再校验格式
        if (value instanceof String && ((String) value).endsWith("%")) {
            value = percentToDoubleString((String) value);
        }

        // Parses only to validate. A non-numeric value becomes a business exception naming the
        // field and the value, whereas setFieldValue alone would turn a bad string into zero.
        if (value != null) {
            try {
                new BigDecimal(value.toString());
            } catch (Exception e) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("数值字段“%1$s”格式不正确：%2$s", "DecimalProp_5", BOS_ENTITY_METADATA,
                                new Object[0]),
                        displayName != null ? displayName.toString() : getName(), value));
            }
        }

        // The range is enforced here only when a data-scope text is configured; min and max on
        // their own are left to the validator from getValidators.
        if (StringUtils.isNotBlank(getDataScope()) && !checkScope(value)) {
            throw new KDBizException(getDataScopeMessage(value));
        }

        // Null becomes zero so the comparison below still works when the stored value is null as
        // well.
        BigDecimal srcValue = value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());

        // 1、setFieldValue可以限制会被强制截断的情况
        setFieldValue(model, dataEntity, value);

        // 2、判断设置后，会不会截断
        Object afterValue = getValueFast(dataEntity);
        BigDecimal realValue = afterValue == null ? BigDecimal.ZERO : new BigDecimal(afterValue.toString());

        // Example with the defaults 23 and 10 and a handler scale of 2: precision becomes 15,
        // which allows 13 integer and 2 fraction digits; an input of 1.234 is stored as 1.23, no
        // longer equals the source, and the call throws.
        int scale = getScaleHandler(model).getScale(model, dataEntity);
        // Shifting by the runtime scale keeps the integer-digit limit at getPrecision() minus
        // getScale(), whatever scale the handler returns.
        int precision = getPrecision() - getScale() + scale;
        if (srcValue.compareTo(realValue) != 0 || realValue.precision() - realValue.scale() > precision - scale) {
            String err = String.format(ResManager.loadKDString("字段“%1$s”的值%2$s格式不正确，要求整数部分不能大于%3$s位，小数部分不能大于%4$s位。",
                    "DecimalProp_6", BOS_ENTITY_METADATA, new Object[0]),
                    displayName != null ? displayName.toString() : getName(), srcValue.toString(),
                    String.valueOf(precision - scale), String.valueOf(scale));
            throw new KDBizException(err);
        }
    }

    /**
     * Divides a percent string by 100 by moving the decimal point two places left in the text, so
     * no floating-point rounding occurs. It drops the last character without checking it and keeps
     * an optional leading minus. Examples: 12.5% becomes 0.125, 150% becomes 1.50, -3.5% becomes
     * -0.035.
     */
    @SdkInternal
    public static String percentToDoubleString(String value) {
        // 处理下带百分比的字符串
        // 去掉最后的%
        // 找到最后的小数点，放到小数点后边两位，如果没有小数点，放到最后两位
        boolean isNegNumber = value.startsWith("-");
        StringBuilder sb = new StringBuilder(value);
        if (isNegNumber) {
            sb.deleteCharAt(0);
        }

        sb.setLength(sb.length() - 1);
        int dot = sb.lastIndexOf(".");
        int newDot = 1;
        if (dot >= 0) {
            newDot = dot - 2;
            sb.deleteCharAt(dot);
        } else {
            newDot = sb.length() - 2;
        }

        // When the point would fall at or before the first digit, zeros are prepended to make
        // room: for 5% newDot is -1, two zeros give 005, and the point after the first digit
        // yields 0.05.
        if (newDot <= 0) {
            newDot = -newDot;
            sb.insert(0, StringUtils.repeat('0', newDot + 1));
        }

        // Math.max keeps at least one digit before the point; in the padded case that digit is a
        // prepended zero.
        sb.insert(Math.max(1, newDot), '.');
        if (isNegNumber) {
            sb.insert(0, '-');
        }

        return sb.toString();
    }

    /**
     * Converts any supported input to BigDecimal before storing it. Doubles and floats go through
     * toString, so 0.1 stays 0.1 rather than its binary expansion. Unparseable strings are stored
     * as zero and only logged, and unsupported types throw KDException.
     */
    @KSMethod
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        BigDecimal d;
        if (value instanceof BigDecimal) {
            d = (BigDecimal) value;
        } else if (value instanceof Integer || value instanceof BigInteger) {
            d = new BigDecimal(value.toString());
        } else if (value instanceof Long) {
            d = new BigDecimal(value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            d = new BigDecimal(value.toString());
        } else if (value instanceof String) {
            try {
                d = new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                log.debug(e.toString());
                d = BigDecimal.ZERO;
            }
        } else if (value != null) {
            throw new KDException(String.format(
                    ResManager.loadKDString("不支持的数据数据类型：%s", "DecimalProp_7", BOS_ENTITY_METADATA, new Object[0]),
                    value.getClass()));
        } else {// NULL
            // Null is kept as null only when the field allows empty values, and then skips
            // precision handling; otherwise it becomes zero.
            if (isEnableNull()) {
                super.setFieldValue(model, dataEntity, value);
                return;
            } else {
                d = BigDecimal.ZERO;
            }

        }
        // Throws when the integer part is too long, otherwise rounds the fraction to the current
        // scale.
        d = ensurePrecision(model, dataEntity, d);
        super.setFieldValue(model, dataEntity, d);

    }

    /**
     * Compares numerically, so 1.0 equals 1.00. Two nulls are equal, and a single null or a side
     * that does not parse as a number gives false.
     */
    public boolean isValueEquals(Object v1, Object v2) {
        if (v1 == null && v2 == null) {
            return true;
        } else if (v1 == null) {
            return false;
        } else if (v2 == null) {
            return false;
        }

        BigDecimal b1 = toBigDecimal(v1);
        if (b1 == null) {
            return false;
        }
        BigDecimal b2 = toBigDecimal(v2);
        if (b2 == null) {
            return false;
        }
        return b1.compareTo(b2) == 0;
    }

    /**
     * Returns null instead of throwing for text that is not a number.
     */
    private BigDecimal toBigDecimal(Object val) {
        if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        }
        try {
            return new BigDecimal(val.toString());
        } catch (NumberFormatException e) {
            log.debug(e.toString());
            return null;
        }
    }

    /**
     * Marks the tree node as a decimal list column and carries the zero-show flag and control
     * property name into it.
     */
    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode entityTreeNode) {

        Map<String, Object> col = super.createEntityTreeNode(entityTreeNode);

        col.put("DataType", "decimal");
        col.put("Type", "DecimalListColumnAp");
        col.put("ZeroShow", isZeroShow());
        // 精度属性关联
        col.put("ControlPropName", getControlPropName());

        return col;
    }

    @Override
    public String getClientType() {
        return "number";
    }

    public int getRoundingMode() {
        return 4;// BigDecimal.ROUND_HALF_UP
    }

    /**
     * Rounds to the scale from getEnsureScale using getRoundingMode: with scale 2, 1.235 becomes
     * 1.24 and 5 becomes 5.00. A value whose scale already matches is returned unchanged.
     */
    @SdkInternal
    protected BigDecimal ensurePrecision(IDataModel model, Object dataEntity, BigDecimal v) {

        // 1、如果整数位数超出，输出错误
        checkPrecision(v);

        // 2、小数位数修改
        int scale = getEnsureScale(model, dataEntity);
        if (v.scale() != scale) {
            v = v.setScale(scale, getRoundingMode());
        }
        return v;
    }

    /**
     * Throws when the integer part has more digits than getPrecision() minus getScale(): with the
     * defaults, 14 integer digits fail and 13 pass. A value equal to BigDecimal.valueOf(0), scale
     * included, is exempt. This check uses the configured scale, not the runtime one.
     */
    @SdkInternal
    protected boolean checkPrecision(BigDecimal v) {
        if (v.precision() - v.scale() > getPrecision() - getScale() && !v.equals(BigDecimal.valueOf(0))) {
            LocaleString displayName = getDisplayName();
            String err = String.format(ResManager.loadKDString("字段“%1$s”的值%2$s格式不正确，要求整数部分不能大于%3$s位，小数部分不能大于%4$s位。",
                    "DecimalProp_8", BOS_ENTITY_METADATA, new Object[0]),
                    displayName != null ? displayName.toString() : getName(), v.toString(),
                    String.valueOf(getPrecision() - getScale()), String.valueOf(getScale()));
            throw new KDBizException(err);
        }
        return true;
    }

    @SdkInternal
    protected int getEnsureScale(IDataModel model, Object dataEntity) {
        return getScaleHandler(model).getScale(model, dataEntity);
    }

    /**
     * Decides whether a value counts as empty: null always does, zero does unless the field allows
     * null, and nothing else does. Other types count as zero only when they equal the Integer 0.
     * The enable-null flag is read once, when the comparator is created.
     */
    @Override
    public IValueComparator getValueComparator() {
        final boolean enableNull = isEnableNull();
        return new IValueComparator() {

            public boolean compareValue(Object o) {
                if (o == null) {
                    return true;
                }
                boolean isZero;
                if (o instanceof BigDecimal) {
                    isZero = BigDecimal.ZERO.compareTo((BigDecimal) o) == 0;
                } else if (o instanceof Long) {
                    isZero = ((Long) o).longValue() == 0;
                } else if (o instanceof Integer) {
                    isZero = ((Integer) o).intValue() == 0;
                } else {
                    isZero = o.equals(0);
                }
                if (enableNull && isZero) { // 允许为空时，0不视为空值
                    isZero = false;
                }
                return isZero;
            }
        };
    }

    /**
     * Adds a ScopeValidator to the parent's list only when at least one bound is set.
     */
    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> validators = super.getValidators();
        if (getMin() != null || getMax() != null) {
            ScopeValidator scopeValidator = new ScopeValidator(this, getName(), "");
            validators.add(scopeValidator);
        }
        return validators;
    }

    /**
     * Null passes. Any other value is parsed from its string form, which throws
     * NumberFormatException for non-numeric text, and is then tested against each bound that is
     * set. Example: min 0 with inclMin false rejects 0 but accepts 0.01; max 100 with inclMax true
     * accepts 100.
     */
    @Override
    public boolean checkScope(Object fldValue) {

        BigDecimal realValue = BigDecimal.ZERO;
        if (fldValue != null) {
            realValue = new BigDecimal(String.valueOf(fldValue));
        } else if (fldValue == null) {// 为空不需要校验
            return true;
        }
        if (getMin() != null) {
            if (isInclMin()) {
                if (realValue.compareTo(getMin()) < 0) {
                    return false;
                }
            } else {
                if (realValue.compareTo(getMin()) <= 0) {
                    return false;
                }
            }
        }
        if (getMax() != null) {
            if (isInclMax()) {
                if (realValue.compareTo(getMax()) > 0) {
                    return false;
                }
            } else {
                if (realValue.compareTo(getMax()) >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * BigDecimal values are rendered with toPlainString so the message never shows exponent
     * notation.
     */
    @Override
    public String getDataScopeMessage(Object fldValue) {
        if (fldValue instanceof BigDecimal) {
            fldValue = ((BigDecimal) fldValue).toPlainString();
        }
        return String.format(ResManager.loadKDString("字段“%1$s”的值%2$s超出限定范围%3$s。",
                "DecimalProp_4", BOS_ENTITY_METADATA, new Object[0]),
                getDisplayName() == null ? getName() : getDisplayName().toString(), fldValue, getDataScope());
    }

    /**
     * The field name is still passed first so the value and the scope keep positions 2 and 3, even
     * though this message shows no title.
     */
    @Override
    public String getDataScopeMessage(Object fldValue, boolean withFieldTitle) {
        if (withFieldTitle) {
            return getDataScopeMessage(fldValue);
        }
        if (fldValue instanceof BigDecimal) {
            fldValue = ((BigDecimal) fldValue).toPlainString();
        }
        return String.format(ResManager.loadKDString("字段值%2$s超出限定范围%3$s。",
                "DecimalProp_9", BOS_ENTITY_METADATA, new Object[0]),
                getDisplayName() == null ? getName() : getDisplayName().toString(), fldValue, getDataScope());
    }

    public long getEstimatedLen() {
        return 8;
    }

    @Override
    public NumberPrecision create(FormatObject formatObject) {
        return new DecimalPrecision(formatObject);
    }

    /**
     * Returns the configured total digit count, not one adjusted by the runtime scale.
     */
    @Override
    public Integer getDefaultPrecision() {
        return precision;
    }
}
