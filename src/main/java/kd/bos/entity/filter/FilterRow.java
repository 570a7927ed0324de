/*
 * Turns one filter row (a field, a comparison, the entered values, brackets and a logic link) into
 * a FilterResult. That result holds SQL text with ? placeholders, a readable description and an
 * ORM QFilter. getFilterResult is the entry point. It routes the row either to a
 * condition-variable analysis or, by input control type, to the text/number/date builder or the
 * combo builder. Every builder appends its SQL parameters to the parameter list owned by the
 * shared FilterObject, in the same order as the placeholders it writes, so the order of calls
 * matters. Date comparisons are widened into half-open ranges of one time unit. Input is validated
 * only when the FilterObject asks for checking.
 */
package kd.bos.entity.filter;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterHint;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * Bean-style row whose fields are set through the constructor and setters. The getters that carry
 * the simple, complex and collection property attributes describe the row's properties to the
 * dataentity framework.
 */
@SdkPublic
public class FilterRow {
    /**
     * Resource project name passed with every localized message key in this class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    private static final String BETWEEN = "BETWEEN";
    private static final String NOT_IN = "NOT IN";
    /**
     * FORMAT yields one placeholder, as in "fage > ?". FORMAT1 joins three parts with spaces, as
     * in "fid IN (?,?)".
     */
    private static final String FORMAT = "%s %s ?";
    private static final String FORMAT1 = "%s %s %s";
    /**
     * Shared with the other rows of the same filter: it owns the parameter list, the check-input
     * flag, the compare-field map, the user service and the filter metadata.
     */
    private FilterObject filterObject;
    private FilterField fieldField;
    private String leftBracket;
    private CompareType compareType;
    /**
     * Raw entered strings. Index 0 is read for single-value operators, indexes 0 and 1 for
     * BETWEEN, and every entry for IN and NOT IN.
     */
    private List<String> valueList;
    private String rightBracket;
    private LogicOperate logic;
    private int rowIndex;
    /**
     * Lazily filled cache for getORMFieldName. Once it is non-blank it is kept, even if
     * setFilterField or setDataType later changes the inputs it was derived from.
     */
    private String ormFieldName;
    /**
     * Entity type used to resolve ORM field names, property chains and fields named by a field
     * compare.
     */
    protected MainEntityType dataType;
    //是否需要解析，为false时getFilterResult()返回空结果
    private boolean isNeedParse = true;
    /**
     * Stores each argument as given. rowIndex stays 0 until setRowIndex is called, and parsing
     * stays enabled until setNeedParse(false).
     */
    public FilterRow(MainEntityType dataType, FilterObject filterObject, FilterField fieldField, String leftBracket, CompareType compareType, List<String> valueList, String rightBracket, LogicOperate logic) {
        this.dataType = dataType;
        this.filterObject = filterObject;
        this.fieldField = fieldField;
        this.leftBracket = leftBracket;
        this.compareType = compareType;
        this.valueList = valueList;
        this.rightBracket = rightBracket;
        this.logic = logic;
    }

    public void setNeedParse(boolean needParse) {
        this.isNeedParse = needParse;
    }

    //取得ORM字段名称，带实体前缀
    public String getORMFieldName() {
        // Resolution order is the field's full name, then the name EntityTypeUtil maps for the
        // data type, then the plain field name. A blank result is not cached, so it is recomputed
        // on the next call.
        if (StringUtils.isBlank(ormFieldName)) {
            if (StringUtils.isNotBlank(getFilterField().getFullFieldName()))
                ormFieldName = getFilterField().getFullFieldName();
            else {
                FieldName fieldName = EntityTypeUtil.getORMFieldName(getFilterField().getFieldName(), dataType);
                if (fieldName != null)
                    ormFieldName = fieldName.getFieldName();
                else
                    ormFieldName = getFilterField().getFieldName();
            }
        }
        return ormFieldName;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public void setDataType(MainEntityType dataType) {
        this.dataType = dataType;
    }

    public FilterField getFilterField() {
        return fieldField;
    }

    public void setFilterField(FilterField fieldField) {
        this.fieldField = fieldField;
    }

    @SimplePropertyAttribute
    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    @ComplexPropertyAttribute
    public CompareType getCompareType() {
        return compareType;
    }

    public void setCompareType(CompareType compareType) {
        this.compareType = compareType;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = String.class)
    public List<String> getValue() {
        return valueList;
    }

    public void setValue(List<String> valueList) {
        this.valueList = valueList;
    }

    @SimplePropertyAttribute
    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    @ComplexPropertyAttribute
    public LogicOperate getLogic() {
        return logic;
    }

    public void setLogic(LogicOperate logic) {
        this.logic = logic;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    @SdkInternal
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Converts the text to the Java type that matches the SQL type and appends it to the shared
     * parameter list. The append order must match the order of ? in the SQL text. A malformed
     * number throws NumberFormatException. NUMERIC and DECIMAL pass through double first, so "0.1"
     * becomes BigDecimal.valueOf(0.1). BIT yields true only for the text "true" in any case. Every
     * other type, dates included, is bound as the string itself.
     */
    private void addSqlParameter(String field, int sqlType, String value) {
        SqlParameter sqlParam;
        if (sqlType == java.sql.Types.SMALLINT) {
            sqlParam = new SqlParameter(field, sqlType, Short.valueOf(Short.parseShort(value)));
        } else if (sqlType == java.sql.Types.TINYINT) {
            sqlParam = new SqlParameter(field, sqlType, Byte.valueOf(Byte.parseByte(value)));
        } else if (sqlType == java.sql.Types.INTEGER) {
            sqlParam = new SqlParameter(field, sqlType, Integer.valueOf(Integer.parseInt(value)));
        } else if (sqlType == Types.BIGINT) {
            sqlParam = new SqlParameter(field, sqlType, Long.valueOf(Long.parseLong(value)));
        } else if (sqlType == Types.REAL) {
            sqlParam = new SqlParameter(field, sqlType, Float.valueOf(Float.parseFloat(value)));
        } else if (sqlType == Types.FLOAT || sqlType == java.sql.Types.DOUBLE) {
            sqlParam = new SqlParameter(field, sqlType, Double.valueOf(Double.parseDouble(value)));
        } else if (sqlType == java.sql.Types.NUMERIC || sqlType == java.sql.Types.DECIMAL) {
            sqlParam = new SqlParameter(field, sqlType, BigDecimal.valueOf(Double.parseDouble(value)));
        } else if (sqlType == Types.BIT) {
            sqlParam = new SqlParameter(field, sqlType, Boolean.valueOf(Boolean.parseBoolean(value)));
        } else {
            sqlParam = new SqlParameter(field, sqlType, value);
        }
        this.filterObject.getParam().add(sqlParam);
    }

    private String getKSQlFormat(Date dateTime) {
        // The pattern has no zero padding, so a time of four past five at six seconds is written
        // "5:4:6". Formatting uses the JVM default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/M/d H:m:s");
        // The result is a timestamp literal in the form {ts'...'}, and it is bound as a parameter
        // value, not spliced into the SQL.
        return "{ts'" + simpleDateFormat.format(dateTime) + "'}";
    }

    /**
     * Binds the date as a timestamp-literal parameter and returns the comparison without spaces,
     * for example "fdate<?".
     */
    private String getUnaryString(String field, String operater, Date dateTime, int sqlType) {
        this.addSqlParameter(field, sqlType, getKSQlFormat(dateTime));
        return field + operater + "?";
    }

    //日期转换，当前直接返回原值
    Date toSystemDate(Date datetime) {
        return datetime;
    }

    /**
     * Builds the half-open range [min, max). The order check runs only when input checking is on.
     * The two parameters are appended min first, then max, matching the two placeholders. The same
     * SQL text fills both slots of the result array.
     */
    FilterResult getBetweenTimeString(String ormFieldName, String fieldName, Date minDateTime, Date maxDateTime, int sqlType) {
        if (isCheckInput() && minDateTime.after(maxDateTime))

            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%1$s开始时间%2$s不能大于结束时间%3$s",
                            "FilterRow_17", BOS_ENTITY_METADATA), getFilterField().getCaption(), minDateTime, maxDateTime));
        QFilter qFilter1 = new QFilter(ormFieldName, ">=", minDateTime);
        QFilter qFilter2 = new QFilter(ormFieldName, "<", maxDateTime);
        QFilter qFilter = qFilter1.and(qFilter2);
        this.addSqlParameter(fieldName, sqlType, getKSQlFormat(minDateTime));
        this.addSqlParameter(fieldName, sqlType, getKSQlFormat(maxDateTime));
        String filter = "(" + fieldName + ">=? and " + fieldName + "<?)";
        return new FilterResult(new String[]{filter, filter}, qFilter);
    }

    FilterResult getCompareDateTimeString(String ormFieldName, String fieldName, String operator1, int sqlType, Date... datetimes) {
        // BETWEEN is the only operator handled here, and the check ignores case. datetimes must
        // hold at least two dates. Any other operator throws the localized "not implemented"
        // error.
        if (BETWEEN.equalsIgnoreCase(operator1)) {
            return getBetweenTimeString(ormFieldName, fieldName, datetimes[0], datetimes[1], sqlType);
        }
        throw new KDBizException(
                BosErrorCode.filterSqlBuilder,
                ResManager.loadKDString("没有实现的操作符", "FilterRow_1", BOS_ENTITY_METADATA));
    }

    private Date parseDate(String value) {
        try {
            // Parses with the date format for the system time zone. A ParseException becomes a
            // KDBizException that quotes the bad value.
            return KDDateFormatUtils.getDateFormat(KDDateUtils.getSysTimeZone()).parse(value);
        } catch (ParseException e) {
            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%s不是有效的当前时区时间格式", "FilterRow_2", BOS_ENTITY_METADATA), value));
        }
    }

    //解析时间类型的字符串：转短日期时按日期解析，用户时区转换时按用户时区解析，否则按系统时区解析
    private Date parseDateTime(String value, boolean dateToShortDate, TransType transType) {
        if (dateToShortDate) {
            return KDDateUtils.parseDate(value);
        }
        if (transType == TransType.USERTIMEZONE) {
            return KDDateUtils.parseDateTime(value);
        }
        return KDDateUtils.parseToSystemTimeZoneDateTime(value);
    }

    private FilterResult getDateTimeFilterString(String ormFieldName, String fieldName, int addTimeUnit, int dateType, boolean dateToShortDate, TransType transType) {
        // The operator is matched against "between" ignoring case. Every other operator goes to
        // the single-value path.
        if ("between".equalsIgnoreCase(getCompareType().getOperate())) {
            return doBetweenDateTimeParse(ormFieldName, fieldName, addTimeUnit, dateType, dateToShortDate, transType);
        } else {
            return doDateTimeParse(ormFieldName, fieldName, addTimeUnit, dateType, dateToShortDate, transType);
        }
    }

    /**
     * Turns a single entered date into the range [start, end), where end is start plus one unit.
     * For a DATE column or a short-date field the unit is one day; otherwise it is addTimeUnit.
     * For example, with a one-second unit and a value of 10:00:00, end is 10:00:01, so "=" covers
     * that whole second.
     */
    private FilterResult doDateTimeParse(String ormFieldName, String fieldName, int addTimeUnit, int dateType, boolean dateToShortDate, TransType transType) {
        Date dateTime, maxDateTime;
        // DATE columns ignore dateToShortDate and transType: they always parse in the system time
        // zone and always add one day.
        if (dateType == Types.DATE) {
            Date date = this.parseDate(getValue().get(0));
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            dateTime = date;
            calendar.add(Calendar.DATE, 1);
            maxDateTime = calendar.getTime();
        } else {
            dateTime = this.parseDateTime(getValue().get(0), dateToShortDate, transType);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dateTime);
            if (dateToShortDate) {
                calendar.add(Calendar.DATE, 1);
            } else {
                calendar.add(addTimeUnit, 1);
            }
            maxDateTime = calendar.getTime();
        }
        // Operators are compared after trimming. "=" becomes the range [start, end).
        if (getCompareType().getOperate().trim().equals("=")) {
            return this.getCompareDateTimeString(ormFieldName, fieldName, "BETWEEN", dateType, dateTime, toSystemDate(maxDateTime));
        } else if (getCompareType().getOperate().trim().equals("<=") || getCompareType().getOperate().trim().equals(">")) {
            // "<= x" means before the end of x's unit, and "> x" means from that end onward. Both
            // operators therefore bind end, not start.
            String operate = getCompareType().getOperate().trim().equals("<=") ? "<" : ">=";
            String filter = this.getUnaryString(fieldName, operate, toSystemDate(maxDateTime), dateType);
            QFilter qFilter = new QFilter(ormFieldName, operate, toSystemDate(maxDateTime));
            return new FilterResult(new String[]{filter, filter}, qFilter);
        } else if (getCompareType().getOperate().trim().equals("<>")) {
            String c1 = this.getUnaryString(fieldName, "<", toSystemDate(dateTime), dateType);
            String c2 = this.getUnaryString(fieldName, ">=", toSystemDate(maxDateTime), dateType);
            String filter = String.format("(%s OR %s)", c1, c2);
            QFilter qFilter1 = new QFilter(ormFieldName, "<", toSystemDate(dateTime));
            QFilter qFilter2 = new QFilter(ormFieldName, ">=", toSystemDate(maxDateTime));
            return new FilterResult(new String[]{filter, filter}, qFilter1.or(qFilter2));
        } else {
            // The remaining operators, such as ">=" and "<", bind start and pass the operator
            // through without trimming.
            String filter = this.getUnaryString(fieldName, getCompareType().getOperate(), toSystemDate(dateTime), dateType);
            QFilter qFilter = new QFilter(ormFieldName, getCompareType().getOperate(), toSystemDate(dateTime));
            return new FilterResult(new String[]{filter, filter}, qFilter);
        }
    }

    /**
     * Both ends are parsed the same way. The upper end is pushed forward by one addTimeUnit so
     * that the whole last unit is included; for a DATE field, a range ending on a given day covers
     * that entire day. The list must hold two values, or get(1) throws.
     */
    private FilterResult doBetweenDateTimeParse(String ormFieldName, String fieldName, int addTimeUnit, int dateType, boolean dateToShortDate, TransType transType) {
        Date dateTime1, dateTime2;
        if (dateType == Types.DATE) {
            dateTime1 = this.parseDate(getValue().get(0));
            dateTime2 = this.parseDate(getValue().get(1));
        } else {
            dateTime1 = this.parseDateTime(getValue().get(0), dateToShortDate, transType);
            dateTime2 = this.parseDateTime(getValue().get(1), dateToShortDate, transType);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime2);
        calendar.add(addTimeUnit, 1);
        return getCompareDateTimeString(ormFieldName, fieldName, BETWEEN, dateType, dateTime1, calendar.getTime());
    }

    private void checkIsEmpty() {
        // Looks only at the first entered value, whatever value a caller is validating. An empty
        // or whitespace-only value throws, and an empty list fails at get(0).
        if (this.getValue().get(0).trim().length() == 0)
            throw new KDBizException(
                    BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%s未输入比较值", "FilterRow_3", BOS_ENTITY_METADATA),
                            this.fieldField.getCaption()));
    }

    /**
     * 判断字符串是否为数字
     *
     * @param value 字符串
     * @param error 是否引起异常， true:引发异常，false:不会引起异常
     * @return true:是数字，false:不是数字
     */
    private boolean isNumeric(String value, boolean error) {
        // Accepts anything the BigDecimal constructor accepts, such as "12", "-0.5" and "1e3". Any
        // exception, including one from null, counts as not numeric and throws only when error is
        // true.
        boolean bisNumber = true;
        try {
            new BigDecimal(value);
        } catch (Exception ex) {
            bisNumber = false;
            if (error) {
                throw new KDBizException(
                        BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("%s无效的输入值", "FilterRow_4", BOS_ENTITY_METADATA),
                                this.fieldField.getCaption()));
            }
        }
        return bisNumber;
    }

    /**
     * 判断字符串是否为正整数
     *
     * @param value 字符串
     * @param error 是否引起异常， true:引发异常，false:不会引起异常
     * @return true:是正整数，false:不是正整数
     */
    private boolean isUnit(String value, boolean error) {
        // The pattern accepts positive integers without leading zeros: "7" and "120" pass, while
        // "0", "07" and "-3" fail. The value is trimmed first.
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        Matcher isNum = pattern.matcher(value.trim());
        boolean bisUnit = isNum.matches();
        if (error && (!bisUnit)) {
            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%s无效的输入值，请输入正整数。", "FilterRow_5", BOS_ENTITY_METADATA),
                            this.fieldField.getCaption()));
        }
        return bisUnit;
    }

    /**
     * The pattern also accepts an empty string or just a sign, such as "-". That is why callers
     * run checkIsEmpty first.
     */
    public boolean isInt(String value, boolean error) {
        // Only the characters are checked, not the range. A very long digit string passes here and
        // fails later, when addSqlParameter or JavaTypeParseChecker parses it into a narrower
        // type.
        Pattern pattern = Pattern.compile("^[+-]?\\d*$");
        Matcher isNum = pattern.matcher(value.trim());
        boolean bisUnit = isNum.matches();
        if (error && (!bisUnit)) {
            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%s无效的输入值，请输入正整数。", "FilterRow_5", BOS_ENTITY_METADATA),
                            this.fieldField.getCaption()));
        }
        return bisUnit;
    }

    private boolean isNumberField(int fieldType) {
        // BIT counts as a number type here, so IN lists on boolean fields are validated through
        // checkIsNumber and are not quoted with marks.
        return (fieldType == java.sql.Types.BIT
                || fieldType == Types.BIGINT
                || fieldType == java.sql.Types.DECIMAL
                || fieldType == java.sql.Types.DOUBLE
                || fieldType == java.sql.Types.INTEGER
                || fieldType == java.sql.Types.NUMERIC
                || fieldType == Types.REAL
                || fieldType == java.sql.Types.SMALLINT
                || fieldType == Types.TINYINT
                || fieldType == java.sql.Types.FLOAT);
    }

    private boolean isCheckInput() {
        return this.filterObject.isCheckInput();
    }

    /**
     * 校验输入的条件值
     *
     * @return [比较值, 值描述]
     */
    private String[] checkInputValue() {
        // Returns [literal, description]. A blank literal makes getJavaTypeFilterResult return an
        // empty result. An empty list or a blank first value is returned unchanged, and so is the
        // first value when checking is off.
        String[] result = new String[2];
        String value = "";
        String valueDesc = "";

        if (!getValue().isEmpty())
            value = getValue().get(0);

        valueDesc = value;
        if (StringUtils.isBlank(value))
            return new String[]{value, valueDesc};

        if (!isCheckInput()) {
            result[0] = value;
            result[1] = valueDesc;
            return result;
        }

        String strtmp = "";
        String operateStr = getCompareType().getOperate().trim();
        int fieldType = getFilterField().getFieldType();

        // The three casings of LIKE are listed separately because parseNotNumber gives each casing
        // a different match hint.
        if (operateStr.equals("=") || operateStr.equals("==") || operateStr.equals("!=") || operateStr.equals("<=")
                || operateStr.equals(">=") || operateStr.equals(">") || operateStr.equals("<") || operateStr.equals("<>")
                || operateStr.equals("LIKE") || operateStr.equals("lIKE") || operateStr.equals("like")
                || operateStr.equalsIgnoreCase("NOT LIKE"))
            strtmp = this.checkIsNumber(value, fieldType);
        else if (operateStr.equalsIgnoreCase("IN") || operateStr.equalsIgnoreCase(NOT_IN)) {
            // Quote marks come from the filter metadata and default to a single quote when the
            // metadata's marks are empty. With no metadata the marks stay empty, and text values
            // are joined by a bare comma.
            String marks = "";
            FilterMetadata filterMetadata = filterObject.getFilterMetaData();
            if (filterMetadata != null) {
                marks = filterMetadata.getMarks();
                if (StringUtils.isEmpty(marks)) {
                    marks = "'";

                }
            }
            // Numeric fields validate each entry and join them with commas, so the values 1 and 2
            // give "(1,2)". Text values are joined with the marks around each comma.
            if (isNumberField(fieldType)) {
                List<String> svalueList = new ArrayList<>(10);
                for (String sValue : this.getValue()) {
                    svalueList.add(this.checkIsNumber(sValue, fieldType));
                }
                strtmp = String.join(",", svalueList);
            } else
                strtmp = String.join(marks + "," + marks, getValue());

            strtmp = "(" + strtmp + ")";
        } else if (operateStr.equalsIgnoreCase(BETWEEN)) {
            // BETWEEN needs two entries, both non-blank. The literal becomes "v1 AND v2".
            String value1 = getValue().get(0);
            String value2 = getValue().get(1);
            if (value1.trim().length() == 0 || value2.trim().length() == 0)
                throw new KDBizException(
                        BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("%s输入比较值不完整", "FilterRow_6", BOS_ENTITY_METADATA),
                                this.fieldField.getCaption()));

            strtmp = value1 + " AND " + value2;
        } else if (operateStr.equalsIgnoreCase("StatusAssistantEqualto")) {
            this.checkIsEmpty();
            if (value.equalsIgnoreCase("True")) {
                value = "1";
                valueDesc = ResManager.loadKDString("是", "FilterRow_7", BOS_ENTITY_METADATA);
            } else if (value.equalsIgnoreCase("false")) {
                value = "0";
                valueDesc = ResManager.loadKDString("否", "FilterRow_8", BOS_ENTITY_METADATA);
            }
            this.isInt(value, true);
            strtmp = value.trim();
        }
        result[0] = strtmp;
        result[1] = valueDesc;
        return result;
    }

    private String checkIsNumber(String value, int fieldType) {

        String strtmp = "";
        // Decimal types must be non-empty and parse as BigDecimal.
        if (fieldType == java.sql.Types.NUMERIC || fieldType == java.sql.Types.DECIMAL || fieldType == java.sql.Types.REAL
                || fieldType == java.sql.Types.FLOAT) {
            // 数值类型
            this.checkIsEmpty();
            this.isNumeric(value, true);
            strtmp = value.trim();
        } else if (fieldType == java.sql.Types.BIGINT || fieldType == java.sql.Types.INTEGER
                || fieldType == java.sql.Types.SMALLINT) {
            // 整型
            this.checkIsEmpty();
            this.isInt(value, true);
            strtmp = value.trim();
        } else if (fieldType == Types.TINYINT) {
            this.checkIsEmpty();
            this.isUnit(value, true);
            strtmp = value.trim();
        } else if (fieldType == java.sql.Types.DATE || fieldType == Types.TIME || fieldType == java.sql.Types.TIMESTAMP
                || fieldType == java.sql.Types.BIT) {
            this.checkIsEmpty();
            strtmp = value.trim();
        } else
            strtmp = value;

        return strtmp;
    }

    private QFilter getQFilterBySqlTypes(String sFilter, String operater, int fieldType, List<String> values) {
        QFilter qFilter = null;
        // The flag is true for any operator other than IN or NOT IN (ignoring case) when values
        // exist. In that case buildQFilter uses only the first value.
        boolean notInOperate = !"IN".equalsIgnoreCase(operater) && !"Not IN".equalsIgnoreCase(operater) && !values.isEmpty();
        // Values are converted to the column's Java type before building the filter. A malformed
        // entry throws NumberFormatException. REAL converts to Float, while FLOAT, DOUBLE, NUMERIC
        // and DECIMAL convert to BigDecimal.
        if (fieldType == Types.SMALLINT) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Short::parseShort), notInOperate);
        } else if (fieldType == Types.TINYINT) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Byte::parseByte), notInOperate);
        } else if (fieldType == Types.INTEGER) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Integer::parseInt), notInOperate);
        } else if (fieldType == Types.BIGINT) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Long::parseLong), notInOperate);
        } else if (fieldType == Types.REAL) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Float::parseFloat), notInOperate);
        } else if (fieldType == Types.FLOAT || fieldType == java.sql.Types.DOUBLE
                || fieldType == java.sql.Types.NUMERIC || fieldType == java.sql.Types.DECIMAL) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, BigDecimal::new), notInOperate);
        } else if (fieldType == Types.BIT) {
            qFilter = buildQFilter(sFilter, operater, convertByType(values, Boolean::parseBoolean), notInOperate);
        } else if (fieldType == java.sql.Types.DATE || fieldType == java.sql.Types.TIME || fieldType == java.sql.Types.TIMESTAMP) {
            FilterResult dateFilterResult = getDateFilterResult(getFilterField().getFieldName(), getFilterField().getFieldType());
            qFilter = dateFilterResult.getQFilter();
        } else {
            qFilter = buildQFilter(sFilter, operater, values, notInOperate);
        }
        return qFilter;
    }

    @NotNull
    private <R> List<R> convertByType(List<String> values, Function<String, R> function) {
        // Returns a new list in the same order as the input, with each element converted by the
        // function.
        List<R> converted = new ArrayList<>(10);
        values.forEach(e -> converted.add(function.apply(e)));
        return converted;
    }

    private QFilter buildQFilter(String sFilter, String operater, List<?> values, boolean notInOperate) {
        QFilter qFilter;
        // IN takes the whole list. NOT IN is read from the row's compare type, not from the
        // operater argument, and uses notInContainsEmpty. A multi-select basedata field instead
        // gets a NOT IN filter ORed with not-exists checks on each parent path.
        if (notInOperate) {
            qFilter = new QFilter(sFilter, operater, values.get(0));
        } else if ("NOT IN".equalsIgnoreCase(getCompareType().getOperate())) {
            if (getFilterField().isMulBasedata()) {
                qFilter = buildMulBaseDataNotQFilter(sFilter, "not in", values);
            } else
                qFilter = QFilter.notInContainsEmpty(sFilter, values);
        } else {
            qFilter = new QFilter(sFilter, operater, values);
        }
        return qFilter;
    }

    private QFilter getQFilterBySqlTypes(String sFilter, String operater, int fieldType, String value) {
        QFilter qFilter = null;
        // With input checking off, no QFilter is produced, so callers return a null filter while
        // the SQL text is still built.
        if (!this.isCheckInput())
            return qFilter;
        if (fieldType == java.sql.Types.SMALLINT) {
            // 使用系统的内部类型
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseShort(value));
        } else if (fieldType == Types.TINYINT) {
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseByte(value));
        } else if (fieldType == java.sql.Types.INTEGER) {
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseInt(value));
        } else if (fieldType == java.sql.Types.BIGINT) {
            // On a long ID property under a basedata field, "<>" is wrapped by
            // FilterUtil.decorateZero.
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseLong(value));
            //是否为基础资料的ID字段
            if (getFilterField().getLatestParent() instanceof IBasedataField && getFilterField().getFieldProp() instanceof LongProp && "<>".equals(operater))
                qFilter = FilterUtil.decorateZero(qFilter);
        } else if (fieldType == Types.REAL) {
            // REAL, FLOAT, DOUBLE, NUMERIC and DECIMAL all compare as BigDecimal here.
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseBigDecimal(value));
        } else if (fieldType == java.sql.Types.FLOAT || fieldType == java.sql.Types.DOUBLE) {
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseBigDecimal(value));
        } else if (fieldType == java.sql.Types.NUMERIC || fieldType == java.sql.Types.DECIMAL) {
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseBigDecimal(value));
        } else if (fieldType == java.sql.Types.BIT) {
            qFilter = new QFilter(sFilter, operater, JavaTypeParseChecker.parseBoolean(value));
        } else {
            // Everything that is not a number, text included, is handled by parseNotNumber.
            qFilter = this.parseNotNumber(sFilter, operater, value);
        }
        return qFilter;
    }

    /**
     * "not like" gets the NOT_CONTAINS hint; other operators are used as given. Then, for each dot
     * in the property path, or is called with notExists on the prefix before that dot. For
     * example, "a.b.c" adds notExists("a") and notExists("a.b").
     */
    private QFilter buildMulBaseDataNotQFilter(String property, String cp, Object value) {
        QFilter filter;
        if (cp.equals("not like")) {
            filter = new QFilter(property, cp, value, QFilterHint.NOT_CONTAINS);
        } else {
            filter = new QFilter(property, cp, value);
        }
        int currentDot = property.indexOf(".");
        while (currentDot != -1) {
            String sub = property.substring(0, currentDot);
            filter.or(QFilter.notExists(sub));
            currentDot = property.indexOf(".", currentDot + 1);
        }
        return filter;
    }

    private QFilter parseNotNumber(String sFilter, String operater, String value) {
        QFilter qFilter;
        // "<>" and "NOT LIKE" are read from the compare type ignoring case. The other branches
        // match the exact casing of operater.
        boolean isMultiSelectBaseData = getFilterField().isMulBasedata();
        if ("<>".equalsIgnoreCase(getCompareType().getOperate())) {
            if (isMultiSelectBaseData) {
                qFilter = buildMulBaseDataNotQFilter(sFilter, "!=", value);
            } else {
                // Uses getORMFieldName rather than sFilter. Callers pass that same name as
                // sFilter.
                qFilter = QFilter.notEqualsContainsEmpty(this.getORMFieldName(), value);
            }
        } else if ("NOT LIKE".equalsIgnoreCase(getCompareType().getOperate())) {
            if (isMultiSelectBaseData) {
                qFilter = buildMulBaseDataNotQFilter(sFilter, "not like", value);
            } else {
                qFilter = QFilter.notLikeContainsEmpty(sFilter, value);
            }
        } else if ("LIKE".equals(operater)) {
            qFilter = new QFilter(sFilter, operater, value, QFilterHint.CONTAINS);
        } else if ("lIKE".equals(operater)) {
            qFilter = new QFilter(sFilter, operater, value, QFilterHint.STARTWITH);
        } else if ("like".equals(operater)) {
            qFilter = new QFilter(sFilter, operater, value, QFilterHint.ENDWITH);
        } else {
            qFilter = new QFilter(sFilter, operater, value);
        }
        return qFilter;
    }

    /**
     * java基础类型过滤器 如：文本、数值等
     */
    private FilterResult getJavaTypeFilterResult() {
        // The SQL text starts as the plain field name and the description as the caption. Any
        // branch below that assigns nothing leaves those values and a null filter.
        QFilter qFilter = null;
        String[] strSql = new String[]{"", ""};
        String fieldName = this.getFilterField().getFieldName();
        String fieldCaption = getFilterField().getCaption().toString();
        String sFilter = fieldName;
        String strFilterDesc = fieldCaption;
        String[] values = checkInputValue();
        String value = values[0];
        if (StringUtils.isBlank(value))
            return new FilterResult(strSql,(QFilter) null );
        String valueDesc = this.getValueDesc();
        int fieldType = this.getFilterField().getFieldType();
        // The status helper on a numeric field: "1" becomes "= ?" with one parameter, and "0"
        // becomes IS NULL with none. Any other value, such as "2", keeps the plain field name as
        // the SQL text and a null filter.
        if (isNumberField(fieldType) && getCompareType().getOperate().equals("StatusAssistantEqualto")) {
            if ("1".equals(value)) {
                qFilter = this.getQFilterBySqlTypes(this.getORMFieldName(), "=", fieldType, value);
                this.addSqlParameter(fieldName, fieldType, value);
                sFilter = String.format(FORMAT, fieldName, "=");
                strFilterDesc = String.format(FORMAT1, fieldCaption, "=", "True");
            } else if ("0".equals(value)) {
                qFilter = QFilter.isNull(this.getORMFieldName());
                sFilter = String.format("%s %s", fieldName, " is null ");
                strFilterDesc = String.format(FORMAT1, fieldCaption, "=", "False");
            }
        } else {
            // For date types the SQL text comes from the date builder. That builder has already
            // appended the parameters, so none are added here.
            if ((fieldType == java.sql.Types.DATE || fieldType == Types.TIME || fieldType == java.sql.Types.TIMESTAMP)) {
                FilterResult filterResult = getDateFilterResult(fieldName, fieldType);
                sFilter = filterResult.getFilterGroup()[0];
                strFilterDesc = String.format(FORMAT1, fieldCaption, getCompareType().getName(),
                        this.getValueDesc());
                qFilter = filterResult.getQFilter();
            } else {
                if (!"IN".equalsIgnoreCase(getCompareType().getOperate()) && !"NOT IN".equalsIgnoreCase(getCompareType().getOperate())) {
                    // The filter and the bound parameter both use the checked literal, which is
                    // trimmed for numeric types.
                    qFilter = this.getQFilterBySqlTypes(this.getORMFieldName(), getCompareType().getOperate(), fieldType, value);
                    // contains / starts with / ends with bind the value with the wildcards their QFilter hint means
                    String operate = getCompareType().getOperate();
                    this.addSqlParameter(fieldName, fieldType, "LIKE".equals(operate) ? "%" + value + "%"
                            : "lIKE".equals(operate) ? value + "%" : "like".equals(operate) ? "%" + value : value);
                    sFilter = String.format(FORMAT, fieldName, getCompareType().getOperate());
                } else {
                    // IN and NOT IN use the raw value list, not the checked literal, and bind one
                    // parameter per entry, so values x, y and z give "f IN (?,?,?)".
                    qFilter = this.getQFilterBySqlTypes(this.getORMFieldName(), getCompareType().getOperate(), fieldType, this.getValue());
                    List<String> placeholders = new ArrayList<>(this.getValue().size());
                    for (String val : this.getValue()) {
                        this.addSqlParameter(fieldName, fieldType, val);
                        placeholders.add("?");
                    }
                    sFilter = String.format(FORMAT1, fieldName, getCompareType().getOperate(),
                            "(" + String.join(",", placeholders) + ")");
                }

                strFilterDesc = String.format(FORMAT1, fieldCaption, getCompareType().getName(),
                        valueDesc);
                // A literal of two single quotes means "empty". "=" also matches NULL, and "<>"
                // also requires ISNULL(field,' ') to differ from a blank. The already-bound
                // parameter keeps its place inside the wrapped text.
                if ("''".equals(value)) {
                    if ("=".equals(this.getCompareType().getOperate())) {
                        sFilter = String.format("(%s OR %s IS NULL)", sFilter, getFilterField().getFieldName());
                        strFilterDesc = String.format(ResManager.loadKDString("%s为空值", "FilterRow_9", BOS_ENTITY_METADATA),
                                this.getFilterField().getCaption());
                    } else if ("<>".equals(this.getCompareType().getOperate())) {
                        sFilter = String.format("( ISNULL(%s,' ')<>' ' AND %s)", getFilterField().getFieldName(), sFilter);
                        strFilterDesc = String.format(ResManager.loadKDString("%s不为空值", "FilterRow_10", BOS_ENTITY_METADATA),
                                this.getFilterField().getCaption());
                    }
                }
            }
        }

        // The list holds the single filter and can hold null when no filter was built.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(qFilter);
        return new FilterResult(new String[]{sFilter, strFilterDesc}, qFilter, qFilters);
    }

    private FilterResult getDateFilterResult(String fieldName, int fieldType) {
        boolean dateToShortDate = false;
        // A DateTimeProp with region type 1 is treated as a short date: values parse as dates and
        // ranges widen by a day.
        if (this.fieldField.getFieldProp() instanceof DateTimeProp
                && ((DateTimeProp) this.fieldField.getFieldProp()).getRegionType() == 1) {
            dateToShortDate = true;
        }
        // User time zone is the default. A DateTimeProp supplies its own conversion type, which
        // parseDateTime uses to choose between the user and system time zones.
        TransType transType = TransType.USERTIMEZONE;
        if (this.fieldField.getFieldProp() instanceof DateTimeProp) {
            transType = TransType.get(((DateTimeProp) this.fieldField.getFieldProp()).getTimeZoneTransType());
        }

        FilterResult filterResult;
        // For TIME and TIMESTAMP fields, a short date uses a one-day unit with the DATE type.
        // Otherwise the unit is one second with the TIME type, so "= 10:00:00" covers [10:00:00,
        // 10:00:01).
        if (fieldType == java.sql.Types.TIME || fieldType == java.sql.Types.TIMESTAMP) {
            filterResult = this.getDateTimeFilterString(this.getORMFieldName(), fieldName, dateToShortDate ? Calendar.DATE : Calendar.SECOND,
                    dateToShortDate ? java.sql.Types.DATE : java.sql.Types.TIME, dateToShortDate, transType);
        } else {
            // A plain DATE field widens each entered day by one day.
            filterResult = this.getDateTimeFilterString(this.getORMFieldName(), fieldName, Calendar.DATE, java.sql.Types.DATE, dateToShortDate, transType);
        }
        return filterResult;
    }

    /**
     * 下拉框类型过滤器
     */
    private FilterResult getComboxFilterResult() {
        // The values are formatted as a quoted list, so a and b give "('a','b')".
        String value = String.format("('%s')", String.join("','", getValue()));
        if (StringUtils.isEmpty(value)) {
            throw new KDBizException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("%s比较值不能为空", "FilterRow_11", BOS_ENTITY_METADATA),
                            this.fieldField.getCaption()));
        }
        QFilter qFilter = null;
        int fieldType = this.getFilterField().getFieldType();
        String fieldName = this.getFilterField().getFieldName();
        String fieldCaption = getFilterField().getCaption().toString();
        String compareFieldName = null;
        if (isNumberField(fieldType)) {
            if (StringUtils.isEmpty(value))
                throw new KDBizException(BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("%s比较值不能为空", "FilterRow_11", BOS_ENTITY_METADATA),
                                this.fieldField.getCaption()));
        }

        // 判断是否是字段比较
        if (getCompareType().isFieldCompare()) {
            // For a field compare, the first value is the key of another field. It is looked up in
            // the compare-field map by exact key, or created from the data type when that map is
            // empty. A missing field throws.
            String fieldKey = this.getValue().get(0);
            FilterField filterField = null;
            if (!this.filterObject.getCompareFilterFields().isEmpty()) {
                for (String compareFieldKey : this.filterObject.getCompareFilterFields().keySet()) {
                    if (compareFieldKey.equals(fieldKey)) {
                        filterField = this.filterObject.getCompareFilterFields().get(compareFieldKey);
                        break;
                    }
                }
            } else {
                filterField = FilterField.create(this.dataType, fieldKey);
            }
            if (filterField == null)
                throw new KDBizException(BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("%s比较字段不存在", "FilterRow_12", BOS_ENTITY_METADATA),
                                fieldKey));

            String fullFieldKey = filterField.getFullFieldName();
            compareFieldName = filterField.getFieldName();
            // The QFilter is parsed from "ormName op otherFullName", while the SQL text uses the
            // other field's plain name. No parameters are added on this path.
            String exp = String.format(FORMAT1, this.getORMFieldName(), getCompareType().getOperate(), fullFieldKey);
            qFilter = QFilter.of(exp);
        } else {
            //多选下拉列表的处理
            if (getFilterField().getFieldProp() instanceof MulComboProp) {
                // Stored multi-select values are matched as delimited items: values A and B give
                // two conditions, field op "%,A,%" and field op "%,B,%", joined with AND.
                for (String valueStr : valueList) {
                    QFilter thisQFilter = new QFilter(this.getORMFieldName(), getCompareType().getOperate(), "%," + valueStr + ",%");
                    qFilter = qFilter == null ? thisQFilter : qFilter.and(thisQFilter);
                }
            } else
                qFilter = getQFilterBySqlTypes(this.getORMFieldName(), getCompareType().getOperate(), fieldType, this.getValue());
            // One parameter is added per value for every non-field-compare path, including
            // multi-select combo; the SQL text of IN / NOT IN below holds one placeholder per value.
            for (String val : this.getValue()) {
                this.addSqlParameter(fieldName, fieldType, val);
            }
        }

        String strFilterDesc = String.format(FORMAT1, fieldCaption, getCompareType().getName(),
                getValueDesc());

        String sFilter;
        // IN and NOT IN are tested before the multi-select case, so a multi-select combo with IN
        // gets the IN text.
        if (getCompareType().isFieldCompare()) {
            sFilter = String.format(FORMAT1, fieldName, getCompareType().getOperate(), compareFieldName);
        } else if (getCompareType().getOperate().equals("StatusEqualto")) {
            sFilter = fieldName + " = ? ";
        } else if (getCompareType().getOperate().equals("StatusUnequalto")) {
            sFilter = fieldName + " <> ? ";
        } else if ("IN".equalsIgnoreCase(getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(getCompareType().getOperate())) {
            // One placeholder per value, matching the parameters added above.
            sFilter = String.format(FORMAT1, fieldName, getCompareType().getOperate(),
                    "(" + String.join(",", Collections.nCopies(getValue().size(), "?")) + ")");
        } else if (getFilterField().getFieldProp() instanceof MulComboProp) {
            // For two values this gives "(f like ? AND f like ?)", one placeholder per parameter
            // added above.
            sFilter = "(" + String.join(" AND ", Collections.nCopies(getValue().size(),
                    String.format(FORMAT, fieldName, getCompareType().getOperate()))) + ")";
        } else {
            sFilter = String.format(FORMAT, fieldName, getCompareType().getOperate());
        }
        String[] filterGroup = new String[2];
        filterGroup[0] = sFilter;
        filterGroup[1] = strFilterDesc;

        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(qFilter);
        return new FilterResult(new String[]{sFilter, strFilterDesc}, qFilter, qFilters);
    }

    private String getValueDesc() {
        String itemCaption;
        if (getCompareType().isFieldCompare()) {
            String valueDesc = null;
            // A field compare describes the other field by its caption. It looks in the
            // compare-field map, or in all filter fields when that map is empty, then in a field
            // created from the data type, and finally falls back to the raw key.
            Map<String, FilterField> compareFilterFields = this.filterObject.getCompareFilterFields().size() == 0 ? this.filterObject.getAllFilterFields() : this.filterObject.getCompareFilterFields();
            if (compareFilterFields.containsKey(this.getValue().get(0)))
                valueDesc = compareFilterFields.get(this.getValue().get(0)).getCaption().getDefaultItem();
            if (valueDesc == null) {
                String fieldKey = this.getValue().get(0);
                FilterField filterField = FilterField.create(this.dataType, fieldKey);
                if (filterField != null)
                    valueDesc = filterField.getCaption().getDefaultItem();
                else
                    valueDesc = fieldKey;
            }
            itemCaption = valueDesc;
        } else if (fieldField.isVirtualFilterField()) {
            // Virtual fields have no property to consult: IN lists are joined with ';', and other
            // operators use the first value. An empty list makes the trailing-separator trim
            // throw.
            if ("IN".equalsIgnoreCase(getCompareType().getOperate()) || "NOT IN".equalsIgnoreCase(getCompareType().getOperate())) {
                StringBuilder sb = new StringBuilder();
                this.getValue().forEach(item -> sb.append(item).append(';'));
                itemCaption = sb.substring(0, sb.length() - 1);
            } else
                itemCaption = this.getValue().get(0);
        } else {
            // The last property in the resolved chain decides the format. Combo values are mapped
            // to item captions and joined with ';'.
            List<DynamicProperty> props = findPropertys(this.dataType, this.getFilterField().getFieldName());
            DynamicProperty fieldProp = props.get(props.size() - 1);
            if (fieldProp instanceof ComboProp) {
                StringBuilder sb = new StringBuilder();
                getValue().forEach(item -> sb.append(((ComboProp) fieldProp).getItemByName(item)).append(';'));
                itemCaption = sb.toString().substring(0, sb.length() - 1);
            } else if ("IN".equalsIgnoreCase(getCompareType().getOperate()) || "NOT IN".equalsIgnoreCase(getCompareType().getOperate())) {
                StringBuilder sb = new StringBuilder();
                // IN on a boolean shows "1" as a localized yes and anything else as a localized
                // no.
                if (fieldProp instanceof BooleanProp)
                    getValue().forEach(item -> sb.append("1".equals(item) ? ResManager.loadKDString("是", "FilterRow_7", BOS_ENTITY_METADATA) : ResManager.loadKDString("否", "FilterRow_8", BOS_ENTITY_METADATA)).append(';'));
                else
                    getValue().forEach(item -> sb.append(item).append(';'));
                itemCaption = sb.toString().substring(0, sb.length() - 1);
            } else if ("BETWEEN".equalsIgnoreCase(getCompareType().getOperate())) {
                StringBuilder sb = new StringBuilder();
                // BETWEEN values are joined with a space, so 5 and 9 give "5 9".
                getValue().forEach(item -> sb.append(item).append(' '));
                itemCaption = sb.toString().substring(0, sb.length() - 1);
            } else {
                itemCaption = this.getValue().get(0);
                if (fieldProp instanceof BooleanProp)
                    itemCaption = "1".equals(itemCaption) ? ResManager.loadKDString("是", "FilterRow_7", BOS_ENTITY_METADATA) : ResManager.loadKDString("否", "FilterRow_8", BOS_ENTITY_METADATA);
            }
        }
        return itemCaption;
    }

    private List<DynamicProperty> findPropertys(MainEntityType mainType, String var) {
        List<DynamicProperty> props = new ArrayList<>();
        // Walks a dotted path from the main type, moving into the item type of entries and into
        // the referenced type of basedata, bill reference and multi-basedata properties.
        String[] keys = var.split("\\.");
        DynamicObjectType parentType = mainType;
        StringBuilder strDebug = new StringBuilder();
        DynamicProperty parentProp = null;
        for (int i = 0; i < keys.length; i++) {
            DynamicProperty prop;
            if (parentType instanceof EntityType)
                prop = (DynamicProperty) ((EntityType) parentType).findProperty(keys[i]);
            else
                prop = parentType.getProperty(keys[i]);
            // An unknown "id" key, in any case, falls back to the primary key of the current type.
            if (prop == null && "id".equalsIgnoreCase(keys[i])) {
                prop = (DynamicProperty) parentType.getPrimaryKey();
            }
            // Below a multi-basedata property, an unknown key is looked up on the basedata type
            // that the fbasedataid property refers to.
            if (prop == null && parentProp instanceof MulBasedataProp) {
                BasedataProp basedataProp = (BasedataProp) parentType.getProperty("fbasedataid");
                BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType();
                prop = (DynamicProperty) basedataEntityType.findProperty(keys[i]);
            }
            if (prop == null) {
                strDebug.append("prop isnull:").append(keys[i]).append(',');
                break;
            }
            parentProp = prop;
            props.add(prop);
            strDebug.append("prop add:").append(keys[i]).append('-')
                    .append(prop.getName()).append(",");
            // Any property that cannot be navigated ends the walk. For example, in "name.x", where
            // name is a simple property, only one of the two keys resolves, and the check below
            // throws.
            if (prop instanceof EntryProp)
                parentType = (DynamicObjectType) ((EntryProp) prop).getItemType();
            else if (prop instanceof BasedataProp)
                parentType = (DynamicObjectType) ((BasedataProp) prop).getComplexType();
            else if (prop instanceof RefBillProp)
                parentType = (DynamicObjectType) ((RefBillProp) prop).getComplexType();
            else if (prop instanceof MulBasedataProp) {
                parentType = (DynamicObjectType) ((MulBasedataProp) prop).getDynamicCollectionItemPropertyType();
            } else
                break;
        }
        // Fewer properties than keys means the path failed. The exception message lists the main
        // type's and the last type's names and properties.
        if (props.size() < keys.length) {
            StringBuilder message = new StringBuilder();
            message.append(", mainType.name =");
            message.append(mainType.getName());
            message.append(", parentType.name =");
            message.append(parentType.getName());
            message.append(", mainType.props=");
            message.append(mainType.getProperties().toString());
            message.append(", parentType.props=");
            message.append(parentType.getProperties().toString());
            throw new KDBizException(BosErrorCode.variableNameNotFound, String.format(ResManager.loadKDString("变量%s解析失败，在单据上找不到",
                    "FilterRow_13", BOS_ENTITY_METADATA), var) + message);
        }
        return props;
    }

    /**
     * 变量类型过滤器
     */
    private FilterResult getConstFilterResult(IUserService userService) {
        String value = "";
        if (!getValue().isEmpty())
            value = getValue().get(0);

        // Only the N-days variable operators read a number from the input. For DATE fields that
        // number must not exceed 15000. All other cases pass 0 as the constant.
        String compareValue = this.compareType.getValue().toUpperCase();
        if (compareType.isNeedInput() && StringUtils.isNotBlank(value)) {
            if ("NDAYSBEFORE".equalsIgnoreCase(compareValue) || "BEFORENDAYS".equalsIgnoreCase(compareValue)) {
                int parseInt = JavaTypeParseChecker.parseInt(getValue().get(0));
                if (getFilterField().getFieldType() == java.sql.Types.DATE && parseInt > 15000) {
                    throw new KDBizException(BosErrorCode.filterSqlBuilder, ResManager.loadKDString("输入内容不在0到15000之间", "FilterRow_14", BOS_ENTITY_METADATA));
                }
                return getConstFilterResult(userService, parseInt);
            }
        }
        return getConstFilterResult(userService, 0);
    }

    private FilterResult getConstFilterResult(IUserService userService, int constantEnum) {
        FilterResult filterResult;
        // A compare type without a class name cannot be resolved and throws with its value in
        // upper case.
        if (StringUtils.isNotBlank(this.compareType.getClassName())) {
            ConditionVariableContext ctx = new ConditionVariableContext(this.filterObject, this);
            ctx.setUserService(userService);
            ctx.setParam(true);
            ctx.setConstantValue(constantEnum);
            ctx.setInteService(filterObject.getInteService());
            if (this.getCompareType().isNeedInput() && !this.getValue().isEmpty()) {
                ctx.setInputValue(this.getValue().get(0));
                // The input number is set only for numeric compare types, and only when the
                // entered value differs from the compare type's id.
                if (this.getCompareType().isNumber() && !this.getValue().get(0).equals(this.getCompareType().getId())) {
                    ctx.setInputNumber(JavaTypeParseChecker.parseInt(this.getValue().get(0)));
                }
            }
            // The analysis class named by the compare type fills the context with SQL text,
            // parameters and a QFilter. Its parameters are then appended to the shared list.
            IConditionVariableAnalysis analysis = ConditionVariableFactory.getSingleInstance().getOrRegisterVariableInstance(this.compareType.getClassName());
            analysis.getVariableFilter(ctx);
            this.filterObject.getParam().addAll(ctx.getParam());
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(ctx.getQFilter());
            // Types that need input are described as "caption name value". The others use the
            // localized "caption is name" pattern.
            filterResult = new FilterResult(new String[]{ctx.getFilter(), this.getCompareType().isNeedInput()
                    ? String.format("%1$s %2$s %3$s", this.getFilterField().getCaption().toString(), this.getCompareType().getName(), getValueDesc())
                    : String.format(ResManager.loadKDString("%1$s 为 %2$s", "FilterRow_18", BOS_ENTITY_METADATA), this.getFilterField().getCaption().toString(), this.getCompareType().getName())}, ctx.getQFilter(), qFilters);
        } else {
            throw new KDBizException(BosErrorCode.filterSqlBuilder, String.format(ResManager.loadKDString("无法解析变量的值:%s", "FilterRow_16", BOS_ENTITY_METADATA), this.compareType.getValue().toUpperCase()));
        }
        return filterResult;
    }

    private boolean isCompareConstValue() {
        // A row counts as a condition variable when no input is needed, when a variable class is
        // named, or when the operator is TODAYBEFORE or TODAYAFTER.
        if (!getCompareType().isNeedInput()) {
            return true;
        }
        if (StringUtils.isNotBlank(getCompareType().getClassName())) {
            return true;
        }

        String compareValue = getCompareType().getValue();
        return "TODAYBEFORE".equalsIgnoreCase(compareValue) || "TODAYAFTER".equalsIgnoreCase(compareValue);
    }


    public FilterResult getFilterResult() {
        // The default result has empty strings and a null filter. It is returned when parsing is
        // off, for input control types other than 0 and 1, and for field compares on the variable
        // path.
        FilterResult filterResult = new FilterResult(new String[]{"", ""}, (QFilter) null);
        if (!this.isNeedParse)
            return filterResult;
        // Every call appends parameters to the shared list, so each row should be parsed once per
        // build. Control type 0 is text, number and date input; type 1 is combo input.
        if (!isCompareConstValue()) {
            // 按输入控件类型解析实际比较值
            switch (getCompareType().getInputCtlType()) {
                case 0:
                    filterResult = getJavaTypeFilterResult();
                    filterResult.setEmpty(false);
                    break;
                case 1:
                    filterResult = getComboxFilterResult();
                    filterResult.setEmpty(false);
                    break;
                default:
                    break;
            }
        } else {
            // 解析条件变量
            if (!getCompareType().isFieldCompare()) {
                filterResult = getConstFilterResult(this.filterObject.getUserService());
                filterResult.setEmpty(false);
            }
        }
        return filterResult;
    }
}
