/*
 * Describes one report grid column: its persisted settings, the front-end column map that
 * createColumn builds, and how a row's cell value is read and formatted. getValue picks a
 * ValueHandle on its first call from the runtime class of fieldProperty and keeps it. Most handles
 * end in formatCell, which likewise builds one CellFormat from the first row it sees and reuses
 * it. Because both caches are filled lazily and never cleared, setFieldProperty and the display
 * and format settings must be in place before the first getValue call. The static
 * initNumberFormatProvider turns a column list into the NumberFormatProvider that getValue and
 * getFmtInfo take.
 */
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 描述：报表显示列的基本信息.
 */
@SdkPublic
public class ReportColumn extends AbstractReportColumn implements IColumn
{
    private static final long serialVersionUID = -5406895262655911048L;

    /**
     * 数据类型
     */
    public static final String TYPE_TEXT = "text";
    /**
     * Within this class, integer, bigint, decimal, amount, qty, price and stepper get a
     * right-aligned number editor in createColumn. Date gets a date editor, and picture and
     * checkbox get their own editors. The remaining values only travel through getFieldType.
     */
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_BIGINT = "bigint";
    public static final String TYPE_DECIMAL = "decimal";
    public static final String TYPE_AMOUNT = "amount";
    public static final String TYPE_QTY = "qty";
    public static final String TYPE_BASE_UNIT_QTY = "baseunitqty";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_BASEDATA = "basedata";
    public static final String TYPE_ASSISTANT = "assistant";
    public static final String TYPE_FLEX = "flex";
    public static final String TYPE_USER = "user";
    public static final String TYPE_FORMULA = "formula";
    public static final String TYPE_UNIT = "unit";
    public static final String TYPE_CURRENCY = "currency";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_COMBO = "combofield";
    public static final String TYPE_PRICE = "price";
    public static final String TYPE_STEPPER = "stepper";

    /**
     * 基础资料选择字段显示编码
     */
    private static final String NUMBER = "number";


    /**
     * 基础资料选择字段显示长编码
     */
    private static final String LONG_NUMBER = "longNumber";

    /**
     * 基础资料选择字段显示全名
     */
    private static final String FULL_NAME = "fullName";
    /**
     * 列编辑器标识
     */
    private static final String EDITOR = "editor";
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    /**
     * 无显示位零刻度值的格式化参数名
     */
    public static final String NO_DISPLAY_SCALE_ZERO = "noDisplayScaleZeroWithReport";

    /**
     * Holds one of the TYPE_* strings and only steers createColumn; value reading and formatting
     * are chosen from the class of fieldProperty instead.
     */
    private String fieldType;// 字段类型

    /**
     * Sent to the front end as "w" only when it is not blank.
     */
    private LocaleString width;// 数据表格列宽

    /**
     * Must be set before createColumn, which calls replace on it; it is also the key handed to the
     * column descriptors and NumberFormatProvider, and the row key read when picking a decimal
     * cell format.
     */
    private String fieldKey;// 字段属性标识

    /**
     * In this class it is only stored, exposed through its getter and printed by toString.
     */
    private String dateIndex;// 在dataSet中的字段名

    private String entityId;// 所在的实体

    /**
     * When non-null and fieldProperty is a BasedataProp, getValue resolves the dotted displayProp
     * path through getDisplayValue instead of the single-level display getters.
     */
    private String refBasedataProp;

    /**
     * displayProp 此属性是和基础资料字段配套使用的<br/>
     * 基础资料的显示属性，如果没声明，则根据基础资料的nameProperty， 编码的话numberProperty
     * <p>
     * 名称或编码可以是NUMBER和NAME(忽略大小写)<br/>
     * 长编码为LONG_NUMBER (忽略大小写)<br/>
     * 全名 FULL_NAME(忽略大小写)
     */
    private String displayProp = "name";

    /**
     * In initNumberFormatProvider this wins over measureUnitField as the control field that sets
     * the number precision.
     */
    private String currencyField;// 显示值对应的货币字段

    private String measureUnitField;// 商品计量单位

    /**
     * -1 means no scale was set; it is passed unchanged to FmtField.setScale.
     */
    private int scale = -1;// 保留精度

    /**
     * When false, formatCell returns null for a zero in a DecimalProp column; the flag is also
     * passed to the amount, integer and decimal descriptors.
     */
    private boolean zeroShow = false;// 0值显示

    /**
     * Passed to the amount and decimal descriptors under the NO_DISPLAY_SCALE_ZERO format
     * parameter.
     */
    private boolean noDisplayScaleZero = false;// 无显示位零刻度值

    private ColumnStyle style;// 字段样式

    private String formula;// 公式

    private boolean isHide_i;// 是否隐藏

    private boolean isFreeze_i;// 是否冻结

    private boolean isHyperlink_i = false;// 是否为超链接

    private boolean isPicture_i;// 是否为Image

    /**
     * Built on the first getValue call and reused for every later row; being transient, it is
     * rebuilt after deserialization. The default ValueHandle keeps the NumberFormatProvider from
     * that first call, so providers passed later are ignored.
     */
    private transient ValueHandle getValueHandle;// column value getter

    /**
     * Its runtime class decides which ValueHandle and which CellFormat are used; null leads to the
     * default handle, which returns an empty string.
     */
    private DynamicProperty fieldProperty;// 对应的属性对象

    /**
     * Label for the checked state, used in createColumn only when CheckBoxReportShowStyle is 1;
     * null falls back to a localized resource string.
     */
    private String OTitleReport;

    /**
     * Label for the unchecked state, with the same rule as OTitleReport.
     */
    private String XTitleReport;

    /**
     * Only the value 1 makes createColumn send the style and the two labels to the checkbox
     * editor.
     */
    private int CheckBoxReportShowStyle;

    /**
     * When false, the amount, integer and decimal cell formats return only the raw first element
     * of the array their descriptor produces.
     */
    private boolean isNeedFormat_i = false;

    /**
     * 是否格式化小数，false：不格式化，返回原始值；true：格式化。
     */
    @SimplePropertyAttribute(name = "NeedFormat")
    @DefaultValueAttribute("false")
    public boolean isNeedFormat()
    {
        return isNeedFormat_i;
    }

    /**
     * 设置是否格式化小数
     */
    public void setNeedFormat(boolean isNeedFormat)
    {
        isNeedFormat_i = isNeedFormat;
    }

    /**
     * Only stored and exposed as a persisted property within this class.
     */
    private boolean isRefOrg_i = false;

    @DefaultValueAttribute("false")
    @SimplePropertyAttribute
    public boolean isRefOrg()
    {
        return isRefOrg_i;
    }

    public void setRefOrg(boolean isRefOrg)
    {
        isRefOrg_i = isRefOrg;
    }

    /*
     * 此属性是用于存储业务组织选择的
     */
    private String orgFuncs = "";

    @SimplePropertyAttribute
    public String getOrgFuncs()
    {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs)
    {
        this.orgFuncs = orgFuncs;
    }



    // formula variable map to reduce parsing times, for purpose to improve performance
    private Map<String, String[]> formulaVarMap = new HashMap<>();

    /**
     * 设置对应的属性对象
     */
    public void setFieldProperty(DynamicProperty fieldProperty)
    {
        this.fieldProperty = fieldProperty;
    }

    /**
     * Cache of Format objects keyed by getFormat's key; an entry is never replaced once stored.
     */
    private Map<String, Format> formats = new HashMap<String, Format>();

    /**
     * Returns the cached Format for the key, or builds one from the current user format and stores
     * it. A blank key falls back to the numeric value of the format type, so for each type every
     * blank-key call shares one entry. A change of user format after the first call has no effect
     * on an entry already stored.
     */
    private Format getFormat(FormatTypes type, String key)
    {
        Format format = null;
        if (StringUtils.isBlank(key))
        {
            key = String.valueOf(type.getValue());
        }
        format = formats.get(key);

        if (format == null)
        {
            format = FormatFactory.get(type).getFormat(getUserFormat());
            formats.put(key, format);
        }

        return format;
    }

    /**
     * 创建一个基础资料列
     */
    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId)
    {
        // Builds a base data column with no displayProp override, so its values show through the
        // "name" default.
        ReportColumn col = new ReportColumn();
        col.fieldType = TYPE_BASEDATA;
        col.fieldKey = fieldKey;
        col.entityId = entityId;
        return col;
    }

    /**
     * 创建一个货币列
     */
    public static ReportColumn createCurrencyColumn(String fieldKey)
    {
        // Sets fieldType to basedata rather than currency and fixes the entity to bd_currency.
        ReportColumn col = new ReportColumn();
        col.fieldType = TYPE_BASEDATA;
        col.fieldKey = fieldKey;
        col.entityId = "bd_currency";
        return col;
    }

    /**
     * 创建一个引用基础资料属性列,根据displayProp
     */
    public static ReportColumn createBaseDataPropColumn(String fieldKey, String refBasedataProp,
            String displayProp)
    {
        // Leaves fieldType unset, so createColumn treats the column as non-numeric with default
        // alignment; setting refBasedataProp makes getValue use the path-based handle whenever
        // fieldProperty is a BasedataProp.
        ReportColumn col = new ReportColumn();
        col.fieldKey = fieldKey;
        col.refBasedataProp = refBasedataProp;
        col.displayProp = displayProp;
        return col;
    }

    /**
     * 数据表格列宽
     */
    @Override
    @SimplePropertyAttribute
    public LocaleString getWidth()
    {
        return width;
    }

    public void setWidth(LocaleString width)
    {
        this.width = width;
    }

    /**
     * 显示值对应的货币字段
     */
    @SimplePropertyAttribute
    public String getCurrencyField()
    {
        return currencyField;
    }

    /**
     * 显示值对应的货币字段
     */
    public void setCurrencyField(String currencyField)
    {
        this.currencyField = currencyField;
    }

    /**
     * 商品计量单位字段
     */
    @SimplePropertyAttribute
    public String getMeasureUnitField()
    {
        return measureUnitField;
    }

    /**
     * 商品计量单位字段
     */
    public void setMeasureUnitField(String measureUnitField)
    {
        this.measureUnitField = measureUnitField;
    }

    /**
     * 字段属性标识
     */
    @Override
    @SimplePropertyAttribute
    public String getFieldKey()
    {
        return fieldKey;
    }

    public void setFieldKey(String key)
    {
        this.fieldKey = key;
    }

    /**
     * 在dataSet中的字段名
     */
    @SimplePropertyAttribute
    public String getDateIndex()
    {
        return dateIndex;
    }

    public void setDateIndex(String dateIndex)
    {
        this.dateIndex = dateIndex;
    }

    /**
     * 基础资料的显示属性
     */
    @SimplePropertyAttribute
    public String getDisplayProp()
    {
        return displayProp;
    }

    /**
     * 设置基础资料的显示属性
     */
    public void setDisplayProp(String displayProp)
    {
        this.displayProp = displayProp;
    }

    /**
     * 基础资料的属性引用属性
     */
    @SimplePropertyAttribute
    public String getRefBasedataProp()
    {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp)
    {
        this.refBasedataProp = refBasedataProp;
    }

    /**
     * 获取传输对象精度信息
     */
    @SimplePropertyAttribute
    public int getScale()
    {
        return this.scale;
    }

    /**
     * 设置传输对象精度信息
     */
    public void setScale(int scale)
    {
        this.scale = scale;
    }

    /**
     * 零值是否显示
     */
    @SimplePropertyAttribute
    public boolean isZeroShow()
    {
        return zeroShow;
    }

    /**
     * 设置零值是否显示
     *
     * @param zeroShow true:显示零值
     */
    public void setZeroShow(boolean zeroShow)
    {
        this.zeroShow = zeroShow;
    }

    /**
     * 无显示位零刻度值是否显示 true:对末尾为0的小数，舍去末尾的0后缀
     */
    @SimplePropertyAttribute
    public boolean isNoDisplayScaleZero()
    {
        return noDisplayScaleZero;
    }

    /**
     * 无显示位零刻度值设置 true:对末尾为0的小数，舍去末尾的0后缀
     */
    public void setNoDisplayScaleZero(boolean noDisplayScaleZero)
    {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    /**
     * 获取该行的精度，未设置精度时为0
     */
    @Override
    public int getFmtInfo(DynamicObject rowData, NumberFormatProvider numberFormatProvider)
    {
        // Asks the provider for the precision of this field in the given row; -1 means none was
        // found and becomes 0. For example, 2 stays 2 and -1 returns 0.
        NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(getFieldKey(),
                rowData);
        int newScale = numberPrecision.getPrecision();
        return newScale == -1 ? 0 : newScale;
    }

    /**
     * 字段类型，取值见TYPE_*常量
     */
    @SimplePropertyAttribute
    public String getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * 字段所在的实体
     */
    @SimplePropertyAttribute
    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getFormula()
    {
        return formula;
    }

    public void setFormula(String formula)
    {
        this.formula = formula;
    }

    public DynamicProperty getFieldProperty()
    {
        return fieldProperty;
    }

    /**
     * 是否隐藏
     */
    @Override
    @SimplePropertyAttribute
    public boolean isHide()
    {
        return isHide_i;
    }

    public void setHide(boolean isHide)
    {
        this.isHide_i = isHide;
    }

    /**
     * 是否冻结
     */
    @SimplePropertyAttribute
    public boolean isFreeze()
    {
        return isFreeze_i;
    }

    public void setFreeze(boolean isFreeze)
    {
        this.isFreeze_i = isFreeze;
    }

    /*
     * 是否为超链接
     */
    @SimplePropertyAttribute
    public boolean isHyperlink()
    {
        return isHyperlink_i;
    }

    public void setHyperlink(boolean isHyperlink)
    {
        this.isHyperlink_i = isHyperlink;
    }

    /**
     * 是否为Image
     */
    @Override
    @SimplePropertyAttribute
    public boolean isPicture()
    {
        return isPicture_i;
    }

    public void setPicture(boolean isPicture)
    {
        this.isPicture_i = isPicture;
    }

    /**
     * 数据表格列样式
     */
    @ComplexPropertyAttribute
    public ColumnStyle getStyle()
    {
        return style;
    }

    public void setStyle(ColumnStyle style)
    {
        this.style = style;
    }

    @SimplePropertyAttribute
    public String getOTitleReport()
    {
        return OTitleReport;
    }

    public void setOTitleReport(String oTitleReport)
    {
        OTitleReport = oTitleReport;
    }

    @SimplePropertyAttribute
    public String getXTitleReport()
    {
        return XTitleReport;
    }

    public void setXTitleReport(String xTitleReport)
    {
        XTitleReport = xTitleReport;
    }

    @SimplePropertyAttribute
    public int getCheckBoxReportShowStyle()
    {
        return CheckBoxReportShowStyle;
    }

    public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle)
    {
        CheckBoxReportShowStyle = checkBoxReportShowStyle;
    }

    /**
     * 生成前端列描述
     */
    @Override
    public Map<String, Object> createColumn()
    {
        // Starts from the caption map built by the parent class and adds or overrides keys.
        // Editors set later replace earlier ones under the same "editor" key, so the picture and
        // checkbox branches win over the number and date editors.
        Map<String, Object> map = super.createColumn();
        map.put("visible", !isHide());
        // A nested key such as "a.b" becomes the data index "a_b"; a null fieldKey would throw
        // here.
        map.put("dataIndex", fieldKey.replace(".", "_"));
        if (StringUtils.isNotBlank(getWidth()))
        {
            map.put("w", getWidth());
        }
        // Sorting and filtering in the grid are turned off for all report columns.
        map.put("sort", false);
        map.put("filter", false);
        // 数值类型列使用数字编辑器并默认右对齐
        if (TYPE_INTEGER.equals(getFieldType()) || TYPE_DECIMAL.equals(getFieldType())
                || TYPE_BIGINT.equals(getFieldType()) || TYPE_AMOUNT.equals(getFieldType())
                || TYPE_QTY.equals(getFieldType()) || TYPE_PRICE.equals(getFieldType()) || TYPE_STEPPER.equals(getFieldType()))
        {
            // An explicit style alignment takes priority over the right alignment used for
            // numbers.
            if (style != null && StringUtils.isNotBlank(style.getTextAlign()))
            {
                map.put("text-align", style.getTextAlign());
            }
            else
            {
                map.put("text-align", "right");
            }
            map.put("isuf", true);
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "number");
            // 编辑器精度
            editor.put("sc", 10);
            // 是否允许负数
            editor.put("sz", true);
            map.put("editor", editor);
        }
        else
        {
            // Non-numeric columns fall back to "default" alignment unless the style sets one.
            if (style != null && StringUtils.isNotBlank(style.getTextAlign()))
            {
                map.put("text-align", style.getTextAlign());
            }
            else
            {
                map.put("text-align", "default");
            }
        }
        // Runs after the alignment branch, so a date column keeps its default alignment and gains
        // a date editor.
        if (TYPE_DATE.equals(getFieldType()))
        {
            map.put("isuf", true);
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "date");
            map.put("editor", editor);
        }
        map.put("ln", isHyperlink());
        map.put("isFixed", isFreeze());
        // isPicture is checked alongside the type, so any column flagged as a picture gets the
        // picture editor whatever its fieldType.
        if (isPicture() || TYPE_PICTURE.equals(getFieldType()))
        {
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "picture");
            map.put("editor", editor);
            if (style != null && StringUtils.isNotBlank(style.getRadius()))
            {
                editor.put("rd", style.getRadius());
            }
        }
        else if (TYPE_CHECKBOX.equals(getFieldType()))
        {
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "checkbox");
            // For style 1 the custom labels are sent, each falling back to a localized yes or no
            // when unset; for other styles the checkbox editor carries only its type.
            if (CheckBoxReportShowStyle == 1)
            {
                editor.put("s", getCheckBoxReportShowStyle());
                editor.put("tt", null == getOTitleReport() ? ResManager.loadKDString("是", "ReportColumn_0", "bos-entity-metadata")
                        : getOTitleReport());
                editor.put("ft", null == getXTitleReport() ? ResManager.loadKDString("否", "ReportColumn_1", "bos-entity-metadata")
                        : getXTitleReport());
            }
            map.put("editor", editor);
        }
        if (style != null)
        {
            if (StringUtils.isNotBlank(style.getForeColor()))
            {
                map.put("fc", style.getForeColor());
            }
            if (StringUtils.isNotBlank(style.getBackColor()))
            {
                map.put("bc", style.getBackColor());
            }
            // Font size 12 is treated as the default and not sent; any other size goes out as
            // "fs".
            if (style.getFontSize() != 12)
            {
                map.put("fs", style.getFontSize());
            }
        }
        return map;
    }

    @Override
    public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider)
    {
        // The checks run in order and the first matching class wins; any property matching none of
        // them, including null, gets the default handle.
        if (getValueHandle == null)
        {
            if (fieldProperty instanceof FlexProp)
            {
                getValueHandle = new FlexValueHandle((FlexProp)fieldProperty);
            }
            else if (fieldProperty instanceof BasedataProp)
            {
                // A BasedataProp with refBasedataProp set reads a dotted display path; without it,
                // the display getter is picked from the base data's own name and number
                // properties.
                if (refBasedataProp != null)
                {
                    getValueHandle = new BasedataPropValueHandle((BasedataProp)fieldProperty);
                }
                else
                {
                    getValueHandle = new BasedataValueHandle((BasedataProp)fieldProperty);
                }
            }
            else if (fieldProperty instanceof FormulaProp)
            {
                getValueHandle = new FormulaValueHandle((FormulaProp)fieldProperty);
            }
            else if (fieldProperty instanceof ComboProp)
            {
                getValueHandle = new ComboValueHandle((ComboProp)fieldProperty);
            }
            else if (fieldProperty instanceof AdminDivisionProp)
            {
                getValueHandle = new AdminDivisionPropValueHandle((AdminDivisionProp)fieldProperty);
            }
            else
            {
                // Only this default handle passes through formatCell with the provider from this
                // call.
                getValueHandle = new ValueHandle(fieldProperty, numberFormatProvider);
            }
        }

        return getValueHandle.getValue(rowData);

    }

    /**
     * Non-static so the handles can reach the column's formatCell, displayProp and formula cache.
     */
    class ValueHandle
    {
        private DynamicProperty prop;

        private NumberFormatProvider numberFormatProvider;

        ValueHandle(DynamicProperty prop)
        {
            this.prop = prop;
        }

        ValueHandle(DynamicProperty prop, NumberFormatProvider numberFormatProvider)
        {
            this.prop = prop;
            this.numberFormatProvider = numberFormatProvider;
        }

        public Object getValue(DynamicObject rowData)
        {
            // Without a property there is nothing to read, so the cell shows an empty string
            // rather than null.
            if (prop == null)
            {
                return "";
            }
            Object val = prop.getValueFast(rowData);
            // The two-argument formatCell ignores row-specific nullability and applies the
            // column's zero, password and type formatting.
            return formatCell(rowData, val, numberFormatProvider);
        }

        public DynamicProperty getProp()
        {
            return prop;
        }
    }

    /**
     * Returns the stored combo value unformatted, with null shown as an empty string.
     */
    class ComboValueHandle extends ValueHandle
    {
        ComboValueHandle(ComboProp prop)
        {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            ComboProp p = (ComboProp)getProp();
            Object oV = p.getValueFast(rowData);
            return oV == null ? "" : oV;
        }
    }

    /**
     * Turns a loaded base data object into its display string; BasedataValueHandle picks one
     * implementation and keeps it for every row.
     */
    static interface BDPropValue
    {
        public String getValue(DynamicObject baseObject);
    }

    /**
     * Used when neither the requested display property nor the name property exists on the base
     * data type.
     */
    static class BDDisplayEmptyValue implements BDPropValue
    {
        public BDDisplayEmptyValue()
        {
        }

        @Override
        public String getValue(DynamicObject baseObject)
        {
            return "";
        }
    }

    /**
     * Reads one named property as a string.
     */
    static class BDDisplayPropValue implements BDPropValue
    {
        private String displayProp;

        public BDDisplayPropValue(String displayProp)
        {
            this.displayProp = displayProp;
        }

        @Override
        public String getValue(DynamicObject baseObject)
        {
            return baseObject.getString(this.displayProp);
        }
    }

    /**
     * Shows number and name separated by a space. For example, number "001" and name "Cash" give
     * "001 Cash". A missing name repeats the number ("001 001"), and a missing number leaves a
     * leading space (" Cash").
     */
    static class BDNumberAndNamePropValue implements BDPropValue
    {
        private String numberProp;
        private String nameProp;

        public BDNumberAndNamePropValue(String numberProp, String nameProp)
        {
            this.numberProp = numberProp;
            this.nameProp = nameProp;
        }

        @Override
        public String getValue(DynamicObject baseObject)
        {
            String numberValue = null;
            if (StringUtils.isNotEmpty(this.numberProp))
            {
                numberValue = baseObject.getString(this.numberProp);
            }
            if (numberValue == null)
            {
                numberValue = "";
            }

            String nameValue = null;
            if (StringUtils.isNotEmpty(this.nameProp))
            {
                nameValue = baseObject.getString(this.nameProp);
            }
            if (nameValue == null)
            {
                nameValue = numberValue;
            }

            return String.format("%s %s", numberValue, nameValue);
        }
    }

    /**
     * Used when base data keeps its display fields on a master object; a missing master reference
     * shows as an empty string.
     */
    static class MasterPropValue implements BDPropValue
    {
        private String masterPropName;
        BDPropValue masterPropValue;

        public MasterPropValue(String masterPropName, BDPropValue masterPropValue)
        {
            this.masterPropName = masterPropName;
            this.masterPropValue = masterPropValue;
        }

        @Override
        public String getValue(DynamicObject baseObject)
        {
            DynamicObject masterObj = baseObject.getDynamicObject(this.masterPropName);
            if (masterObj == null)
            {
                return "";
            }

            return this.masterPropValue.getValue(masterObj);
        }
    }

    /**
     * Displays a single base data reference using the name or number properties of its type,
     * chosen by displayProp.
     */
    class BasedataValueHandle extends ValueHandle
    {
        private BasedataProp basedataProp;
        private BDPropValue bdPropValue;

        BasedataValueHandle(BasedataProp prop)
        {
            super(prop);

            this.basedataProp = prop;
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            // Returns an empty string when this handle was built without a property.
            if (this.basedataProp == null)
            {
                return "";
            }

            Object value = this.basedataProp.getValueFast(rowData);
            // Null or a plain id value shows as an empty string; only a loaded DynamicObject can
            // be displayed.
            if (!(value instanceof DynamicObject))
            {
                return "";
            }

            // 按首个取到的基础资料类型创建一次显示值获取器
            if (bdPropValue == null)
            {
                // Rows holding base data of another type still go through the getter built for the
                // first one.
                bdPropValue = createBDPropValue((DynamicObject)value);
            }
            return bdPropValue.getValue((DynamicObject)value);
        }

        /**
         * Prefers the type of the loaded object and falls back to the property's declared complex
         * type. When the masterid type is 2 and the master property is itself base data, it
         * switches to the master's type and wraps the getter in MasterPropValue.
         */
        private BDPropValue createBDPropValue(DynamicObject value)
        {
            BasedataEntityType baseType = null;
            if (value.getDataEntityType() instanceof BasedataEntityType)
            {
                baseType = (BasedataEntityType)value.getDataEntityType();
            }
            else
            {
                baseType = (BasedataEntityType)this.basedataProp.getComplexType();
            }

            boolean readMasterProp = false;
            // Read before baseType may be replaced by the master's type, so MasterPropValue uses
            // the property name on the original object.
            String masterPropName = baseType.getMasteridPropName();
            if (baseType.getMasteridType() == 2)
            {
                IDataEntityProperty masterProp = baseType.getProperty(baseType.getMasteridPropName());
                if (masterProp instanceof BasedataProp)
                {
                    baseType = (BasedataEntityType)((BasedataProp)masterProp).getComplexType();
                    readMasterProp = true;
                }
            }

            BDPropValue propValueGetter = createBDPropValue(baseType);
            if (readMasterProp)
            {
                return new MasterPropValue(masterPropName, propValueGetter);
            }

            return propValueGetter;
        }

        /**
         * The branch order sets precedence. Number plus name is chosen only when displayProp
         * contains both the lowercase "number" and "name". Then comes number alone, then long
         * number or full name, then the name property, and otherwise an empty display.
         */
        private BDPropValue createBDPropValue(BasedataEntityType baseType)
        {
            String nameProperty = baseType.getNameProperty();
            String numberProperty = baseType.getNumberProperty();
            if (StringUtils.isNotBlank(numberProperty) && StringUtils.isNotBlank(nameProperty) && displayProp.contains(NUMBER)
                    && displayProp.contains("name"))
            {
                // A property missing from the type is nulled so BDNumberAndNamePropValue drops it
                // and uses its fallback.
                if (baseType.findProperty(numberProperty) == null)
                {
                    numberProperty = null;
                }
                if (baseType.findProperty(nameProperty) == null)
                {
                    nameProperty = null;
                }

                return new BDNumberAndNamePropValue(numberProperty, nameProperty);
            }
            else if (NUMBER.equalsIgnoreCase(displayProp) && baseType.findProperty(numberProperty) != null)
            {
                return new BDDisplayPropValue(numberProperty);
            }
            else if (LONG_NUMBER.equalsIgnoreCase(displayProp)
                    || (FULL_NAME.equalsIgnoreCase(displayProp) && baseType.findProperty(displayProp) != null))
            {
                return new BDDisplayPropValue(displayProp);
            }
            else if (baseType.findProperty(nameProperty) != null)
            {
                return new BDDisplayPropValue(nameProperty);
            }
            else
            {
                return new BDDisplayEmptyValue();
            }
        }
    }

    /**
     * Resolves a dotted displayProp path through getDisplayValue; unlike the other handles, it
     * returns null, not an empty string, when the row has no base data.
     */
    class BasedataPropValueHandle extends ValueHandle
    {
        BasedataPropValueHandle(BasedataProp prop)
        {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            // The row value under the property name must be a DynamicObject or null, or the cast
            // fails.
            DynamicObject dynamicObject = (DynamicObject)rowData.get(this.getProp().getName());
            if (dynamicObject == null)
            {
                return null;
            }
            return getDisplayValue(dynamicObject);
        }
    }

    /**
     * Takes the display text from the property itself, with null shown as an empty string.
     */
    class AdminDivisionPropValueHandle extends ValueHandle
    {
        AdminDivisionPropValueHandle(AdminDivisionProp prop)
        {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            AdminDivisionProp p = (AdminDivisionProp)getProp();
            Object oV = p.getBasePropDisplayValue(rowData);
            return oV == null ? "" : oV;
        }
    }

    /**
     * Follows displayProp from a base data object through up to three dot-separated segments and
     * returns the display value of the last property, or null when any link is missing. For
     * example, "group.number" reads the group reference, maps "number" to that type's number
     * property key and returns its display value. A null displayProp shows the object's name
     * property.
     */
    private Object getDisplayValue(DynamicObject basedataObj)
    {
        BasedataEntityType dt = (BasedataEntityType)basedataObj.getDataEntityType();
        Object displayValue = null;
        IDataEntityProperty property = null;
        if (this.displayProp == null)
        {
            property = dt.findProperty(dt.getNameProperty());
            displayValue = property != null ? ((IFieldHandle)property).getBasePropDisplayValue(basedataObj) : null;
        }
        else
        {
            // Splits on a literal dot; the segment count picks the branch below, and counts other
            // than one to three throw.
            String[] refProp = this.displayProp.split("\\.");
            if (refProp.length == 1)
            {
                // A single segment is mapped through getDisplayPropName, so "number" or "name"
                // become the type's own property keys.
                property = dt.getProperty(this.getDisplayPropName(dt, refProp[0]));
                if (property == null)
                {
                    // An unknown property yields null rather than an error.
                    return displayValue;
                }
                displayValue = ((IFieldHandle)property).getBasePropDisplayValue(basedataObj);
            }
            else if (refProp.length == 2)
            {
                // The first segment must name a base data or multi base data property; any other
                // property leaves the value null.
                property = dt.getProperty(refProp[0]);
                if (property instanceof BasedataProp)
                {

                    DynamicObject refBasedataObj = (DynamicObject)basedataObj.get(property);
                    BasedataEntityType refBasedataType =
                            (BasedataEntityType)((BasedataProp)property).getComplexType();
                    IDataEntityProperty refBaseDataProp = refBasedataType
                            .getProperty(this.getDisplayPropName(refBasedataType, refProp[1]));
                    // Both the referenced object and the target property must exist; otherwise the
                    // value stays null.
                    if (refBaseDataProp != null && refBasedataObj != null)
                    {
                        displayValue = ((IFieldHandle)refBaseDataProp)
                                .getBasePropDisplayValue(refBasedataObj);
                    }

                }
                else if (property instanceof MulBasedataProp)
                {
                    // Each entry of the collection holds its referenced object under
                    // "fbasedataid".
                    DynamicObjectCollection refMulObj = (DynamicObjectCollection)basedataObj.get(property);
                    BasedataEntityType refMulType = null;
                    // The base data type is taken from the first loaded entry when possible, so it
                    // also works for extended types, and otherwise from the metadata cache by the
                    // property's base entity id.
                    if (!CollectionUtils.isEmpty(refMulObj))
                    {
                        if (refMulObj.get(0).get("fbasedataid") instanceof DynamicObject)
                        {
                            DynamicObjectType mulDataType =
                                    ((DynamicObject)refMulObj.get(0).get("fbasedataid")).getDynamicObjectType();
                            if (mulDataType instanceof BasedataEntityType)
                            {
                                refMulType = (BasedataEntityType)mulDataType;
                            }
                        }
                    }
                    if (refMulType == null)
                    {
                        refMulType = (BasedataEntityType)EntityMetadataCache
                                .getDataEntityType(((MulBasedataProp)property).getBaseEntityId());

                    }
                    // 多选基础资料只支持引用编码、名称属性
                    IFieldHandle refBaseDataProp = (IFieldHandle)refMulType
                            .getProperty(this.getDisplayPropName(refMulType, refProp[1]));

                    // Throws unless the second segment exactly equals the target type's name or
                    // number property key, and also when the collection is null.
                    if (refBaseDataProp == null || refMulObj == null || (!refProp[1].equals(refMulType.getNameProperty())
                            && !refProp[1].equals(refMulType.getNumberProperty())))
                    {
                        throw new KDException(new ErrorCode("basedataprop error",
                                ResManager.loadKDString("基础资料属性，当引用属性为多选基础资料字段时，只支持编码名称",
                                        "ReportColumn_2", "bos-entity-metadata")));
                    }

                    // Each referenced object's display value is turned into a string and joined
                    // with ";", so two entries give a result such as "A;B".
                    displayValue = refMulObj.stream().map(item -> item.get("fbasedataid"))
                            .map(refBaseDataProp::getBasePropDisplayValue).map(String::valueOf).collect(Collectors.joining(";"));
                }
            }
            else if (refProp.length == 3)
            {
                // Three segments need base data at both the first and second level; the middle
                // segment is used as a raw property name, and only the last is mapped through
                // getDisplayPropName.
                property = dt.getProperty(refProp[0]);
                if (property instanceof BasedataProp)
                {

                    DynamicObject refObj1 = (DynamicObject)basedataObj.get(property);
                    BasedataEntityType refType1 =
                            (BasedataEntityType)((BasedataProp)property).getComplexType();
                    IDataEntityProperty refProp2 = refType1.getProperty(refProp[1]);
                    if (refProp2 instanceof BasedataProp)
                    {
                        // A missing first-level reference leaves the value null.
                        if (refObj1 != null)
                        {
                            DynamicObject refObj2 = (DynamicObject)refObj1.get(refProp2);
                            BasedataEntityType refType2 =
                                    (BasedataEntityType)((BasedataProp)refProp2).getComplexType();
                            IDataEntityProperty refProp3 =
                                    refType2.getProperty(this.getDisplayPropName(refType2, refProp[2]));
                            if (refProp3 != null && refObj2 != null)
                            {
                                displayValue = ((IFieldHandle)refProp3).getBasePropDisplayValue(refObj2);
                            }
                        }
                    }
                }
            }
            else
            {
                // Any path whose segment count is not one, two or three ends here.
                throw new KDException(new ErrorCode("basedataPropEdit erroe",
                        ResManager.loadKDString("引用属性不超过一级", "ReportColumn_3", "bos-entity-metadata")));
            }
        }
        return displayValue;

    }

    /**
     * Maps a display request to a property key on the given type. Any casing of "number" returns
     * the number property key. "name" returns the name property key, or the literal "name" when
     * the type declares none. Any other text is returned unchanged, and a blank request gives the
     * name property key. For example, "NUMBER" becomes the type's number key and "fullName" stays
     * "fullName".
     */
    private String getDisplayPropName(BasedataEntityType dt, String displayPropName)
    {
        String nameKey = dt.getNameProperty();
        String numberKey = dt.getNumberProperty();
        if (StringUtils.isNotBlank(displayPropName))
        {
            if (NUMBER.equalsIgnoreCase(displayPropName))
            {
                nameKey = numberKey;
            }
            else if ("name".equalsIgnoreCase(displayPropName))
            {
                if (StringUtils.isBlank(nameKey))
                {
                    nameKey = displayPropName;
                }
            }
            else
            {
                nameKey = displayPropName;
            }
        }
        return nameKey;
    }

    /**
     * Returns the flex value as stored, without formatCell.
     */
    class FlexValueHandle extends ValueHandle
    {
        FlexValueHandle(FlexProp prop)
        {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            FlexProp p = (FlexProp)getProp();
            return p.getValueFast(rowData);
        }
    }

    /**
     * Evaluates the formula held by the property, not the column's own formula field.
     */
    class FormulaValueHandle extends ValueHandle
    {

        FormulaValueHandle(FormulaProp prop)
        {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData)
        {
            FormulaProp p = (FormulaProp)getProp();

            return getFormulaValue(p.getFormula(), rowData);
        }

    }

    /**
     * Each variable named in the formula is read from the row by that name and put into the
     * formula context before the formula engine runs. Locale strings are reduced to their default
     * item. A null result becomes an empty string, so the method returns a String except when the
     * formula itself is null.
     */
    private Object getFormulaValue(String formula, DynamicObject obj)
    {
        if (formula == null)
        {
            return null;
        }
        // Trimming first keeps the variable cache key the same for formulas that differ only in
        // outer spaces.
        formula = formula.trim();
        String[] vars = getVars(formula);

        // 32 is only the starting capacity; the map grows with the variable count.
        Map<String, Object> formulaCtx = new HashMap<String, Object>(32);
        for (String var : vars)
        {
            Object val = obj.get(var);
            if (val instanceof ILocaleString)
                val = ((ILocaleString)val).getDefaultItem();
            formulaCtx.put(var, val);
        }

        // 执行计算公式
        Object formulaResult = FormulaEngine.execExcelFormula(formula, formulaCtx);
        String formulaValue = "";
        if (formulaResult != null)
        {
            formulaValue = formulaResult.toString();
        }
        // For example, a result of "0E-10" is returned as "0".
        if (formulaValue.endsWith("0E-10"))
        {
            // 公式结果是decimal类型时, 极小的结果会以0E-10的形式返回, 此时显示为0
            return formulaValue.replaceAll("0E-10", "0");
        }
        else
            return formulaValue;
    }

    /**
     * Extracts a formula's variables once and caches the sorted array by formula text. Callers
     * share the cached array and must not change it.
     */
    private String[] getVars(String formula)
    {
        String[] vars = formulaVarMap.get(formula);
        if (vars == null)
        {
            vars = FormulaEngine.extractVariables(formula);
            Arrays.sort(vars);
            formulaVarMap.put(formula, vars);
        }

        return vars;
    }

    /**
     * Handles a row whose value may be missing. When a property is given and either its local
     * value in the row or the passed value is empty, the result is null if the column's own
     * fieldProperty allows null, and its default value otherwise. That check needs fieldProperty
     * to be set. All other cases go to the three-argument formatCell.
     */
    public Object formatCell(DynamicObject rowData, Object value,
            NumberFormatProvider numberFormatProvider, DynamicProperty dynamicProperty)
    {
        Object localValue = null;
        if (dynamicProperty != null)
        {
            localValue = rowData.getDataStorage().getLocalValue(dynamicProperty);
        }
        if (dynamicProperty != null && (ObjectUtils.isEmpty(localValue) || ObjectUtils.isEmpty(value)))
        {
            if (fieldProperty.isEnableNull())
            {
                return null;
            }
            else
            {
                return getDefValue();
            }
        }
        return formatCell(rowData, value, numberFormatProvider);

    }

    /**
     * Applies the column rules in order: empty values become null, then a zero in a DecimalProp
     * column becomes null unless zeroShow is set, then password text is masked, and only then is
     * the type-specific CellFormat used.
     */
    public Object formatCell(DynamicObject rowData, Object value,
            NumberFormatProvider numberFormatProvider)
    {
        // 如果值为空，则显示为空
        if (ObjectUtils.isEmpty(value))
        {
            return null;
        }
        // For example, 0 and 0.00 both compare equal to 0d and are hidden when zeroShow is false.
        if (fieldProperty instanceof DecimalProp && !zeroShow && (value instanceof Number)
                && ((Number)value).doubleValue() == 0d)
        {
            return null;
        }
        // 如果是password类型的文本，则显示掩码
        if (fieldProperty instanceof TextProp && ((TextProp)fieldProperty).isPassword())
        {
            return "******";
        }
        // Built from the first row that reaches this point; every later row reuses it, even if its
        // value has another Java type.
        if (cellFormat == null)
        {
            cellFormat = createCellFormat(rowData);
        }
        return cellFormat.format(rowData, value);
    }

    /**
     * Transient, so it is rebuilt on first use after deserialization.
     */
    private transient CellFormat cellFormat;

    /**
     * The checks run in order and the first match wins. A PriceProp is cast to AmountProp here.
     * Any other property, including null, gets OtherCellFormat, which only resolves locale
     * strings.
     */
    private CellFormat createCellFormat(DynamicObject rowData)
    {
        if (fieldProperty instanceof AmountProp || fieldProperty instanceof PriceProp)
        {
            return new AmountCellFormat(this.fieldKey, (AmountProp)fieldProperty, getUserFormat(),
                    noDisplayScaleZero, zeroShow, isNeedFormat());
        }
        if (fieldProperty instanceof IntegerProp)
        {
            return new IntegerCellFormat(this.fieldKey, (IntegerProp)fieldProperty, getUserFormat(),
                    zeroShow, isNeedFormat());
        }
        // A plain DecimalProp gets the decimal formatter only when the first row's value under
        // fieldKey is a BigDecimal. For example, a Double there falls through to OtherCellFormat
        // and returns the number as is.
        if (fieldProperty instanceof QtyProp || (fieldProperty instanceof DecimalProp
                && rowData.get(this.getFieldKey()) instanceof BigDecimal))
        {
            return new DecimalCellFormat(this.fieldKey, (DecimalProp)fieldProperty, getUserFormat(),
                    noDisplayScaleZero, zeroShow, isNeedFormat());
        }
        if (fieldProperty instanceof TimeProp)
        {
            return new TimeCellFormat(this.fieldKey, (TimeProp)fieldProperty, getUserFormat());
        }
        if (fieldProperty instanceof DateProp)
        {
            String mask = null;
            // Only a DateTimeReportColumn supplies a display mask; other columns pass null to the
            // descriptor.
            if (this instanceof DateTimeReportColumn)
            {
                mask = ((DateTimeReportColumn)this).getMask();
            }
            return new DateCellFormat(this.fieldKey, (DateProp)fieldProperty, getUserFormat(), mask);
        }
        if (fieldProperty instanceof DateTimeProp)
        {
            String mask = null;
            if (this instanceof DateTimeReportColumn)
            {
                mask = ((DateTimeReportColumn)this).getMask();
            }
            return new DateTimeCellFormat(this.fieldKey, (DateTimeProp)fieldProperty,
                    getUserFormat(), mask);
        }
        return new OtherCellFormat();
    }

    /**
     * 获得默认值
     */
    public Object getDefValue()
    {
        // Only decimal and integer properties supply a default; every other property returns null.
        if (fieldProperty instanceof DecimalProp)
        {
            DecimalProp decimalProp = (DecimalProp)fieldProperty;
            return decimalProp.getDefValue();
        }
        else if (fieldProperty instanceof IntegerProp)
        {
            IntegerProp integerProp = (IntegerProp)fieldProperty;
            return integerProp.getDefValue();
        }
        else
        {
            return null;
        }
    }

    private boolean isDesensitized = false;

    /**
     * Only stored and exposed within this class.
     */
    public boolean isDesensitized()
    {
        return isDesensitized;
    }

    public void setDesensitized(boolean desensitized)
    {
        isDesensitized = desensitized;
    }


    /**
     * Builds one FmtField per column that has a property and skips the rest, passing along the
     * column's scale and a control field. For example, a column with both a currency field and a
     * measure unit field uses the currency field. A column with neither gets a null control field.
     */
    public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection datas,
            List<ReportColumn> columns)
    {
        List<FmtField> fmtFields = new ArrayList<>(20);
        for (ReportColumn reportColumn : columns)
        {
            if (reportColumn.getFieldProperty() == null)
            {
                continue;
            }
            String controlFieldName = null;
            if (reportColumn.getCurrencyField() != null)
            {
                controlFieldName = reportColumn.getCurrencyField();
            }
            else if (reportColumn.getMeasureUnitField() != null)
            {
                controlFieldName = reportColumn.getMeasureUnitField();
            }

            FmtField fmtField = new FmtField(reportColumn.getFieldProperty(),
                    reportColumn.getFieldKey(), controlFieldName);
            fmtField.setScale(reportColumn.getScale());
            fmtFields.add(fmtField);
        }
        return new NumberFormatProvider(fmtFields, datas);
    }

    @Override
    public String toString()
    {
        return "fieldKey:" + this.fieldKey + ";caption：" + super.toString() + ";fieldType:"
                + this.getFieldType() + ";dataIndex:" + this.getDateIndex();
    }

    /**
     * Delegates to an amount column descriptor marked with columntype "report". The descriptor
     * reads the value from the row itself, so the value argument is not used.
     */
    static class AmountCellFormat implements CellFormat
    {
        private AmountColumnDesc amountColumnDesc;

        private boolean needFormat;

        public AmountCellFormat(String fieldKey, AmountProp priceProp, FormatObject userFormat,
                boolean noDisplayScaleZero, boolean zeroShow, boolean needFormat)
        {
            this.amountColumnDesc = new AmountColumnDesc(fieldKey, priceProp, priceProp);
            this.amountColumnDesc.getFormatParams().put("columntype", "report");
            this.amountColumnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO, noDisplayScaleZero);
            this.amountColumnDesc.setUserFormat(userFormat);
            this.amountColumnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            Object newValue = amountColumnDesc.getValue(rowData);
            // With formatting off, an array result is reduced to its first element, and a null
            // first element becomes 0.
            if (!needFormat && (newValue instanceof Object[]))
            {
                Object[] val = (Object[])newValue;
                return val[0] == null ? 0 : val[0];
            }
            return newValue;
        }
    }

    /**
     * Unlike the amount and decimal formats, this adds neither the report column type nor the
     * NO_DISPLAY_SCALE_ZERO parameter.
     */
    static class IntegerCellFormat implements CellFormat
    {
        private IntegerColumnDesc integerColumnDesc;

        private boolean needFormat;

        public IntegerCellFormat(String fieldKey, IntegerProp integerProp, FormatObject userFormat,
                boolean zeroShow, boolean needFormat)
        {
            this.integerColumnDesc = new IntegerColumnDesc(fieldKey, integerProp, integerProp);
            this.integerColumnDesc.setUserFormat(userFormat);
            this.integerColumnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            Object newValue = integerColumnDesc.getValue(rowData);
            // With formatting off, an array result is reduced to its first element, and a null
            // first element becomes 0.
            if (!needFormat && (newValue instanceof Object[]))
            {
                Object[] val = (Object[])newValue;
                return val[0] == null ? 0 : val[0];
            }
            return newValue;

        }
    }

    /**
     * Configured like AmountCellFormat but with a decimal descriptor, and reads the value from the
     * row by field key.
     */
    static class DecimalCellFormat implements CellFormat
    {
        private DecimalColumnDesc columnDesc;

        private boolean needFormat;

        public DecimalCellFormat(String fieldKey, DecimalProp decimalProp, FormatObject userFormat,
                boolean noDisplayScaleZero, boolean zeroShow, boolean needFormat)
        {
            this.columnDesc = new DecimalColumnDesc(fieldKey, decimalProp, decimalProp);
            this.columnDesc.getFormatParams().put("columntype", "report");
            this.columnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO, noDisplayScaleZero);
            this.columnDesc.setUserFormat(userFormat);
            this.columnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            Object newValue = columnDesc.getValue(rowData);
            // With formatting off, an array result is reduced to its first element, and a null
            // first element becomes 0.
            if (!needFormat && (newValue instanceof Object[]))
            {
                Object[] val = (Object[])newValue;
                return val[0] == null ? 0 : val[0];
            }
            return newValue;
        }
    }

    /**
     * Always returns the descriptor's output, since there is no raw-value switch for time values.
     */
    static class TimeCellFormat implements CellFormat
    {
        private TimeColumnDesc columnDesc;

        public TimeCellFormat(String fieldKey, TimeProp timeProp, FormatObject userFormat)
        {
            this.columnDesc = new TimeColumnDesc(fieldKey, timeProp, timeProp);
            this.columnDesc.getFormatParams().put("columntype", "report");
            this.columnDesc.setUserFormat(userFormat);
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            return columnDesc.getValue(rowData);
        }
    }

    /**
     * The mask may be null when the column is not a DateTimeReportColumn.
     */
    static class DateCellFormat implements CellFormat
    {
        private DateColumnDesc columnDesc;

        public DateCellFormat(String fieldKey, DateProp dateProp, FormatObject userFormat, String mask)
        {
            this.columnDesc = new DateColumnDesc(fieldKey, dateProp, dateProp);
            this.columnDesc.setDisplayFormatString(mask);
            this.columnDesc.setUserFormat(userFormat);
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            return columnDesc.getValue(rowData);
        }
    }

    /**
     * Same as DateCellFormat but for date-time properties.
     */
    static class DateTimeCellFormat implements CellFormat
    {
        private DateTimeColumnDesc columnDesc;

        public DateTimeCellFormat(String fieldKey, DateTimeProp dateProp, FormatObject userFormat,
                String mask)
        {
            this.columnDesc = new DateTimeColumnDesc(fieldKey, dateProp, dateProp);
            this.columnDesc.setDisplayFormatString(mask);
            this.columnDesc.setUserFormat(userFormat);
        }

        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            return columnDesc.getValue(rowData);
        }
    }


    /**
     * Returns locale strings in the current locale and any other value unchanged.
     */
    static class OtherCellFormat implements CellFormat
    {
        @Override
        public Object format(DynamicObject rowData, Object value)
        {
            if (value instanceof ILocaleString)
            {
                ILocaleString localeString = (ILocaleString)value;
                return localeString.getLocaleValue();
            }
            return value;
        }
    }

    /**
     * Implementations backed by a column descriptor read the cell from rowData, while
     * OtherCellFormat uses only the passed value.
     */
    interface CellFormat
    {
        Object format(DynamicObject rowData, Object value);
    }
}
