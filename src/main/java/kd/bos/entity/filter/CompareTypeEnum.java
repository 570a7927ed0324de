/*
 * Each constant holds one fixed row of comparison metadata, set through one of two constructors.
 * Constants with inputCtlType -1 name a condition variable class, built from the Const package
 * prefix, instead of taking a typed value. The Flag field alone drives isMulti, isBetween and
 * isFieldCompare. Neither id nor value is unique across constants, so a lookup by either alone can
 * match more than one.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

/**
 * 比较方式目录：id、所属比较方式组、运算符、值、名称、输入控件类型（0 输入值，1 下拉选择，-1 条件变量）、是否需要输入、
 * 条件变量类、多值/区间/数字输入标识。FilterMetadata 由此生成各组的 CompareType。
 * <p>
 * Groups: 0 general, 1 text patterns, 2 empty checks, 3 negative text pattern, 4 ranges, 5 date presets and ranges,
 * 7 organisation, 8 item class, 9 field-to-field, 10/11 combo, 12 multi-select combo.
 */
@SdkPublic
public enum CompareTypeEnum {
    /**
     * EQUAL, LIKE and NOTEQUAL use the five-argument constructor and so take its defaults.
     */
    EQUAL("67", 0, "=", "EQUAL", "等于"),
    LIKE("0", 0, "LIKE", "LIKE", "包含"),
    NOTEQUAL("83", 0, "<>", "NOTEQUAL", "不等于"),
    /**
     * Flag.MULTI makes isMulti true while isBetween and isFieldCompare stay false.
     */
    IN("17", 0, "IN", "IN", "在…之中", 0, true, null, Flag.MULTI),
    NOTIN("18", 0, "NOT IN", "NOTIN", "不在…之中", 0, true, null, Flag.MULTI),
    LEFTLIKE("59", 1, "lIKE", "LEFTLIKE", "以…开始"),
    RIGHTLIKE("60", 1, "like", "RIGHTLIKE", "以…结束"),
    /**
     * Needs no input; its condition variable class is Const.IS_NULL, and ITEMCLASSISNULL reuses
     * the same value "ISNULL" and the same class.
     */
    ISNULL("36", 2, "=", "ISNULL", "空值", -1, false, Const.IS_NULL, null),
    ISNOTNULL("37", 2, "<>", "NOTISNULL", "非空值", -1, false, Const.IS_NOT_NULL, null),
    NOTLIKE("58", 3, "NOT LIKE", "NOTLIKE", "不包含"),
    GREATER("22", 4, ">", "GREATER", "大于"),
    GREATEROREQUAL("21", 4, ">=", "GREATEROREQUAL", "大于或等于"),
    LESS("32", 4, "<", "LESS", "小于"),
    LESSOREQUAL("31", 4, "<=", "LESSOREQUAL", "小于或等于"),
    /**
     * Flag.BETWEEN makes both isBetween and isMulti true, so a test on isMulti alone also matches
     * a range.
     */
    BETWEEN("1", 5, "BETWEEN", "BETWEEN", "介于", 0, true, null, Flag.BETWEEN),
    /**
     * Date preset with inputCtlType -1 and needInput false, so no value is typed; the class name
     * is the package prefix plus "ThisWeekAnalysis".
     */
    THISWEEK("40", 5, "=", "THISWEEK", "本周", -1, false, Const.PKG + "ThisWeekAnalysis", null),
    LASTWEEK("41", 5, "=", "LASTWEEK", "上周", -1, false, Const.PKG + "LastWeekAnalysis", null),
    NEXTWEEK("42", 5, "=", "NEXTWEEK", "下周", -1, false, Const.PKG + "NextWeekAnalysis", null),
    THISMONTH("43", 5, "=", "THISMONTH", "本月", -1, false, Const.PKG + "ThisMonthAnalysis", null),
    LASTMONTH("44", 5, "=", "LASTMONTH", "上月", -1, false, Const.PKG + "LastMonthAnalysis", null),
    NEXTMONTH("45", 5, "=", "NEXTMONTH", "下月", -1, false, Const.PKG + "NextMonthAnalysis", null),
    THISQUARTER("46", 5, "=", "THISQUARTER", "本季", -1, false, Const.PKG + "ThisQuarterAnalysis", null),
    LASTQUARTER("47", 5, "=", "LASTQUARTER", "上季", -1, false, Const.PKG + "LastQuarterAnalysis", null),
    NEXTQUARTER("48", 5, "=", "NEXTQUARTER", "下季", -1, false, Const.PKG + "NextQuarterAnalysis", null),
    THISYEAR("49", 5, "=", "THISYEAR", "本年", -1, false, Const.PKG + "ThisYearAnalysis", null),
    LASTYEAR("50", 5, "=", "LASTYEAR", "去年", -1, false, Const.PKG + "LastYearAnalysis", null),
    NEXTYEAR("51", 5, "=", "NEXTYEAR", "明年", -1, false, Const.PKG + "NextYearAnalysis", null),
    /**
     * Unlike the fixed presets, the custom ones need input and are multi-valued, yet still name a
     * variable class with inputCtlType -1.
     */
    CUSTOMYEAR("52", 5, "=", "CUSTOMYEAR", "自定义年", -1, true, Const.PKG + "CustomDimensionYearAnalysis", Flag.MULTI),
    CUSTOMMONTH("53", 5, "=", "CUSTOMMONTH", "自定义月", -1, true, Const.PKG + "CustomDimensionMonthAnalysis", Flag.MULTI),
    CUSTOMDATE("54", 5, "=", "CUSTOMDATE", "自定义日期", -1, true, Const.PKG + "CustomDimensionDateAnalysis", Flag.MULTI),
    CUSTOMDATETIME("55", 5, "=", "CUSTOMDATETIME", "自定义时间", -1, true, Const.PKG + "CustomDimensionDateTimeAnalysis", Flag.MULTI),
    ORGEQUAL("110", 7, "=", "ORGEQUAL", "等于"),
    ORGIN("111", 7, "IN", "ORGIN", "在…之中", 0, true, null, Flag.MULTI),
    ORGNOTEQUAL("112", 7, "<>", "ORGNOTEQUAL", "不等于"),
    ORGNOTIN("113", 7, "NOT IN", "ORGNOTIN", "不在…之中", 0, true, null, Flag.MULTI),
    ITEMCLASSEQUALS("800", 8, "=", "ITEMCLASSEQUALS", "等于"),
    ITEMCLASSNOTEQUALS("801", 8, "<>", "ITEMCLASSNOTEQUALS", "不等于"),
    ITEMCLASSISNULL("802", 8, "=", "ISNULL", "空值", -1, false, Const.IS_NULL, null),
    ITEMCLASSISNOTNULL("803", 8, "<>", "NOTISNULL", "非空值", -1, false, Const.IS_NOT_NULL, null),
    ITEMCLASSIN("804", 8, "IN", "ITEMCLASSIN", "在…之中", 0, true, null, Flag.MULTI),
    ITEMCLASSNOTIN("805", 8, "NOT IN", "ITEMCLASSNOTIN", "不在…之中", 0, true, null, Flag.MULTI),
    /**
     * Field-to-field group: inputCtlType 1 and Flag.FIELD, so isFieldCompare is true and isMulti
     * false.
     */
    FIELDEQUAL("90", 9, "=", "FIELDEQUAL", "等于字段", 1, true, null, Flag.FIELD),
    FIELDNOTEQUAL("91", 9, "<>", "FIELDNOTEQUAL", "不等于字段", 1, true, null, Flag.FIELD),
    FIELDGREATER("92", 9, ">", "FIELDGREATER", "大于字段", 1, true, null, Flag.FIELD),
    FIELDGREATEROREQUAL("93", 9, ">=", "FIELDGREATEROREQUAL", "大于或等于字段", 1, true, null, Flag.FIELD),
    FIELDLESS("94", 9, "<", "FIELDLESS", "小于字段", 1, true, null, Flag.FIELD),
    FIELDLESSOREQUAL("95", 9, "<=", "FIELDLESSOREQUAL", "小于或等于字段", 1, true, null, Flag.FIELD),
    STATUSEQUAL("105", 10, "StatusEqualto", "STATUSEQUAL", "等于", 1, true, null, null),
    /**
     * Shares id "17" and the operate and value "IN" with IN; only groupId 10 and inputCtlType 1
     * set it apart.
     */
    STATUSIN("17", 10, "IN", "IN", "在…之中", 1, true, null, Flag.MULTI),
    STATUSNOTEQUAL("106", 10, "StatusUnequalto", "STATUSNOTEQUAL", "不等于", 1, true, null, null),
    /**
     * Sits in group 11, not 10 like the other status constants, and shares id "18" and value
     * "NOTIN" with NOTIN.
     */
    STATUSNOTIN("18", 11, "NOT IN", "NOTIN", "不在…之中", 1, true, null, Flag.MULTI),
    /**
     * Uses the same LIKE operator as LIKE, but is multi-valued (Flag.MULTI) with inputCtlType 1.
     */
    MULCOMBOCONTAINS("1201", 12, "LIKE", "MULCOMBOCONTAINS", "包含", 1, true, null, Flag.MULTI),
    MULCOMBONOTCONTAINS("1202", 12, "NOT LIKE", "MULCOMBONOTCONTAINS", "不包含", 1, true, null, Flag.MULTI);

    /**
     * A null flag means a single-value comparison; BETWEEN counts as multi in isMulti.
     */
    enum Flag { MULTI, BETWEEN, FIELD }

    /**
     * Shared class-name parts: IS_NULL, IS_NOT_NULL and every date preset class name are the PKG
     * prefix plus a simple class name.
     */
    private static final class Const {
        static final String PKG = "kd.bos.entity.filter.constants.";
        static final String IS_NULL = PKG + "IsNullAnalysis";
        static final String IS_NOT_NULL = PKG + "IsNotNullAnalysis";
    }

    private final String id;
    private final int groupId;
    private final String operate;
    private final String value;
    private final String name;
    private final int inputCtlType;
    private final boolean needInput;
    /**
     * Fully qualified condition variable class; non-null only for the constants with inputCtlType
     * -1, null for all others.
     */
    private final String className;
    private final Flag flag;

    /**
     * Defaults: inputCtlType 0, needInput true, no variable class and no flag.
     */
    CompareTypeEnum(String id, int groupId, String operate, String value, String name) {
        this(id, groupId, operate, value, name, 0, true, null, null);
    }

    CompareTypeEnum(String id, int groupId, String operate, String value, String name, int inputCtlType,
            boolean needInput, String className, Flag flag) {
        this.id = id;
        this.groupId = groupId;
        this.operate = operate;
        this.value = value;
        this.name = name;
        this.inputCtlType = inputCtlType;
        this.needInput = needInput;
        this.className = className;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getOperate() {
        return operate;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getInputCtlType() {
        return inputCtlType;
    }

    public boolean isNeedInput() {
        return needInput;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Example: BETWEEN has Flag.BETWEEN, so isMulti and isBetween are both true; EQUAL has a null
     * flag and both are false.
     */
    public boolean isMulti() {
        return flag == Flag.MULTI || flag == Flag.BETWEEN;
    }

    public boolean isBetween() {
        return flag == Flag.BETWEEN;
    }

    public boolean isFieldCompare() {
        return flag == Flag.FIELD;
    }
}
