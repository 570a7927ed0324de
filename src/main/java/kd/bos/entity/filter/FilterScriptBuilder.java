/*
 * Turns a FilterObject's rows into a filter script string, plus a readable description of the same
 * conditions. buildFilterScript stores the object in a shared field and walks its rows in order,
 * keeping a running bracket balance. It hands each row to makeCondition, which takes one of three
 * paths: condition-variable classes for constant comparisons, manual-input rows, or combo-box
 * rows. Manual input is first normalized by checkInputValue (quoting, escaping, numeric and date
 * checks, day or second bounds), then shaped by field type into operator text. Validation failures
 * raise KDException, mostly after reporting to EntityTracer, and many messages carry a 1-based row
 * number.
 */
package kd.bos.entity.filter;

import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.MemberVarParser;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.KDDateUtils;
import kd.bos.service.TimeService;
import kd.sdk.annotation.SdkPublic;

/**
 * 功能描述：此类用于将过滤条件对象构建可执行的SQL类
 */
@SdkPublic
public class FilterScriptBuilder {
	/**
	 * Passed as the third argument of every ResManager.loadKDString call here, next to the
	 * per-message resource key.
	 */
	private final static String BOS_ENTITY_METADATA = "bos-entity-metadata";
	/**
	 * Used only to join the several LIKE clauses that a multi-value combo row produces.
	 */
	private static final String AND = " and ";
	/**
	 * Matched against the compare type's operate text: with equals in the numeric manual-input
	 * branch, and with equalsIgnoreCase everywhere else.
	 */
	private static final String NOT_IN = "NOT IN";
	/**
	 * Shape "field operator value"; descriptions reuse it as "caption compareName valueDesc".
	 */
	private static final String FORMAT = "%s %s %s";
	/**
	 * Boolean literal, written into scripts without quotes, the same as "true".
	 */
	private static final String FALSE = "false";
	/**
	 * Resource keys for the yes and no captions that boolean values show in descriptions.
	 */
	private static final String FILTER_SCRIPT_BUILDER_2 = "FilterScriptBuilder_2";
	private static final String FILTER_SCRIPT_BUILDER_3 = "FilterScriptBuilder_3";
	/**
	 * TODAYBEFORE and TODAYAFTER rows take a day count instead of a date; they are routed to
	 * getConstValue and make checkInputDate skip date parsing.
	 */
	private static final String TODAYBEFORE = "TODAYBEFORE";
	private static final String TODAYAFTER = "TODAYAFTER";
	/**
	 * Appended to a yyyy-M-d date to form the first second of that day; LAST_POINT_STRING gives
	 * the last second.
	 */
	private static final String ZERO_POINT_STRING = " 00:00:00";
	private static final String LAST_POINT_STRING = " 23:59:59";
	private static final String BETWEEN = "between";
	/**
	 * Wraps an already quoted literal, giving for example DATE('value 00:00:00').
	 */
	private static final String DATE_FORMAT_STR = "DATE(%s)";
	/**
	 * FORMAT1 is inclusive at both ends and serves date equality and between; FORMAT2 has an
	 * exclusive upper bound and serves datetime equality and between, whose upper bound was
	 * already moved one second later.
	 */
	private static final String FORMAT1 = "%s >= %s and %s <= %s ";
	private static final String FORMAT2 = "%s >= %s and %s < %s ";
	/**
	 * Span type and tag keys under which validation failures are reported to EntityTracer.
	 */
	private static final String SPAN_TYPE_SCRIPTBUILDER = "FilterScriptBuilder";
	private static final String SPAN_PARAM_FILTERROW= "filterRow";
	private static final String SPAN_PARAM_VALUE = "value";
	
    /**
     * Quote character wrapped around every text and date literal; it is static and not final, so
     * every instance shares one value.
     */
    private static String marks = "'"; 
	private static final Log log = LogFactory.getLog(FilterScriptBuilder.class);
	/**
	 * Injected through its setter; getConstValue creates a TimeService here when none was set.
	 */
	ITimeService timeService;
	/**
	 * Handed to each ConditionVariableContext built in getConstValue.
	 */
	IUserService userService;
	/**
	 * Assigned at the start of each buildFilterScript call; getFieldCaption, checkInputValue,
	 * getComboxFilterString and getConstValue read its data type or services, so they only work
	 * after that assignment.
	 */
	FilterObject filterObject;

	public void setTimeService(ITimeService timeService) {
		this.timeService = timeService;
	}

	public void setUserService(IUserService userService) {
		this.userService = userService;
	}

	/**
	 * 功能描述：将过滤条件对象构建可执行的ScriptFilter
	 * 
	 * @param filterObj
	 * @return 构建的ScriptFilter字符串和优化过的ScriptFilter描述
	 */
	public String[] buildFilterScript(FilterObject filterObj) {

		// Must come first, because every helper below reads this field instead of taking the
		// object as a parameter.
		this.filterObject = filterObj;

		int countOfBracket = 0;
		String script = "";
		String scriptDesc = "";
		int filterRowCount = filterObject.getFilterRows().size();
		for (int i = 0; i < filterRowCount; i++) {
			FilterRow filterRow = filterObject.getFilterRows().get(i);
			// The index is set before the skip checks, so it matches the row's position in the
			// full list, skipped rows included; error messages add 1 to it.
			filterRow.setRowIndex(i);
			// A row with no field name is dropped entirely, together with its brackets and its
			// logic connector.
			if (filterRow.getFilterField() == null || StringUtils.isBlank(filterRow.getFilterField().getFieldName())) {
				continue;
			}
			// An empty first value skips the row only when its compare type needs input; constant
			// comparisons such as "this month" go on with no value at all.
			if (filterRow.getValue().size() == 0 || StringUtils.isBlank(filterRow.getValue().get(0)))
				if (filterRow.getCompareType().isNeedInput())
					continue;
			// The balance carries across rows; checkBracket throws as soon as it goes negative,
			// and a positive rest is checked after the loop.
			countOfBracket = checkBracket(countOfBracket, filterRow);
			String[] conditionResult = makeCondition(filterRow);
			// Each condition ends with its own connector, so the joined text reads "cond1 and
			// cond2 or ..." until the trailing connector is stripped below.
			script = String.format("%s %s", script, conditionResult[0]);
			scriptDesc = String.format("%s %s", scriptDesc, conditionResult[1]);
		}
		// Example: "((" on row one and ")" on row two leave a balance of 1, so the build fails
		// here.
		if (countOfBracket != 0) {
			throw new KDException(
					ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "FilterScriptBuilder_0", BOS_ENTITY_METADATA));
		}
		// Only the last row's trailing connector is left over, so one strip from each string is
		// enough.
		script = removeEndsWith(script);
		scriptDesc = removeEndsWith(scriptDesc);

		// The whole expression is grouped so it can be combined with other conditions as one unit;
		// a blank result stays blank, and the description is never wrapped.
		if (StringUtils.isNotBlank(script)) {
			script = "( " + script + " )";
		}
		return new String[] { script, scriptDesc };
	}

	/**
	 * 功能描述: 检查当前过滤器对象左右括号个数是否匹配
	 * 
	 * @param countOfBracket
	 * @param row
	 * @return 左右括号个数是否匹配，不匹配，抛出异常
	 */

	private int checkBracket(int countOfBracket, FilterRow row) {
		// Every non-space character counts as one bracket, so "( (" adds 2; the characters
		// themselves are not checked.
		if (StringUtils.isNotBlank(row.getLeftBracket())) {
			countOfBracket += row.getLeftBracket().replace(" ", "").length();
		}
		if (StringUtils.isNotBlank(row.getRightBracket())) {
			countOfBracket -= row.getRightBracket().replace(" ", "").length();
		}
		// A negative balance means a right bracket closed more than had been opened so far, for
		// example ")" on the first row.
		if (countOfBracket < 0) {
            KDException e = new KDException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("左括号与右括号不匹配，请重新设置。", "FilterScriptBuilder_0", BOS_ENTITY_METADATA));
			Map<String, Object> tags = new HashMap<String, Object>(1);
            tags.put(SPAN_PARAM_FILTERROW, row);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "checkBracket", null, e, tags);
            throw e;
		}
		return countOfBracket;
	}

	/**
	 * 功能描述：移除SQL结尾中多余的字符，使sql语句语句完整、可执行
	 * 
	 * @param script
	 * @return 移除结尾多余的字符的sql语句
	 */
	private String removeEndsWith(String script) {
		// 去掉结尾" and"字符串
		script = script.trim();
		// Each suffix is tested once, in this order, on the already trimmed text: "a = 1  and"
		// becomes "a = 1", then it is trimmed again.
		if (script.endsWith("and"))
			script = script.substring(0, script.length() - 3);
		if (script.endsWith("NONE"))
			script = script.substring(0, script.length() - 4);
		if (script.endsWith("&&"))
			script = script.substring(0, script.length() - 2);
		if (script.endsWith("or"))
			script = script.substring(0, script.length() - 2);
		if (script.endsWith("||"))
			script = script.substring(0, script.length() - 2);
		script = script.trim();
		return script;
	}

	/**
	 * 功能描述：生成一行过滤条件的ScriptFilter和优化过的ScriptFilter描述
	 * 
	 * @param filterRow
	 * @return 当前行的过滤条件构建结果字符串数组，数组第1个元素是执行的ScriptFilter，第2个元素是优化过的ScriptFilter描述
	 */
	private String[] makeCondition(FilterRow filterRow) {
		// Returns the pair [script, description], both wrapped in the row's brackets and ending
		// with its connector.
		String[] scripts = { "", "" };
		String script = "";
		String scriptDesc = "";

		// Constant comparisons bypass the input-control switch, because their text comes from a
		// condition-variable class.
		if (isCompareConstValue(filterRow)) {
			// 时间变量，返回的值跟比较方式无关，创建查询语句时要记得忽略时间方式
			String[] constValues = getConstValue(filterRow);
			script = constValues[0];
			scriptDesc = constValues[1];
		} else {
			// Type 0 is manual input and type 1 is a combo box; any other type leaves both strings
			// empty, so the row contributes only its brackets and connector.
			switch (filterRow.getCompareType().getInputCtlType()) {
			case 0: {
				// 文本或者日期时间等输入类型的值
				String[] strings = getManuInputFilterString(filterRow);
				script = strings[0];
				scriptDesc = strings[1];
				break;
			}
			case 1: {
				// 单选框
				String[] strings = getComboxFilterString(filterRow);
				script = strings[0];
				scriptDesc = strings[1];
				break;
			}
			default:
				break;
			}
		}
		// OR, || and | become " or "; AND, && and & become " and "; any other text stays trimmed
		// and upper-cased. A trailing NONE on the last row is stripped by removeEndsWith.
		String logic = filterRow.getLogic().toString().trim().toUpperCase(Locale.ENGLISH);
		if (logic.equals("OR")) {
            logic = " or ";
		} else if (logic.equals("||")) {
            logic = " or ";
		} else if (logic.equals("|")) {
            logic = " or ";
		} else if (logic.equals("AND")) {
            logic = " and ";
		} else if (logic.equals("&&")) {
            logic = " and ";
		} else if (logic.equals("&")) {
            logic = " and ";
		}

		// A blank logic value defaults to " and ".
		if (StringUtils.isBlank(logic)) {
            logic = " and ";
		}
		// Example: left "(", condition "f = 1", right ")" and logic " and " give " ( f = 1 )  and
		// ".
		scripts[0] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), script, filterRow.getRightBracket(), logic);
		scripts[1] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), scriptDesc, filterRow.getRightBracket(), logic);
		return scripts;
	}

	/**
	 * 功能描述: 获取文本类型的ScriptFilter
	 * 
	 * @param filterRow
	 * @return 文本或者日期时间等输入类型的ScriptFilter
	 */
	private String[] getManuInputFilterString(FilterRow filterRow) {
		// checkInputValue returns the value already quoted, escaped, validated or expanded into
		// comma-separated bounds, plus its description.
		String[] scripts = { "", "" };
		String[] values = checkInputValue(filterRow);
		String value = values[0];
		String valueDesc = values[1];
		// A blank value means there is nothing to filter, so the row gets an empty condition.
		if (StringUtils.isBlank(value))
			return scripts;

		String fieldName = filterRow.getFilterField().getFieldName();
		String fieldCaption = getFieldCaption(filterRow.getFilterField().getFieldName());
		String script = "";
		String operateStr = filterRow.getCompareType().getOperate();
		int fieldType = filterRow.getFilterField().getFieldType();

		// For number fields an IN value arrives as "(1,2)" and is written as "f in (1,2)"; other
		// operators give for example "f > 5".
		if (isNumberField(fieldType)) {
			// 数字字段类型的处理
			if ("IN".equals(operateStr)) {
				script  = String.format("%s in %s", fieldName, value);
			} else if (NOT_IN.equals(operateStr)) {
				script  = String.format("%s not in %s", fieldName, value);
			} else {
				script  = String.format(FORMAT, fieldName, operateStr, value);
			}
		} else if (fieldType == Types.DATE) {
			// 日期时间字段类型的处理
			script=getDateFilterString(filterRow, fieldName, value);
		} else if (fieldType == Types.TIME || fieldType == Types.TIMESTAMP) {
			// DATE fields go to getDateFilterString, which needs the comma-separated bounds that
			// checkInputValue builds for =, != and between; TIME and TIMESTAMP fields go to
			// getTimeFilterString instead.
			script = getTimeFilterString(filterRow, fieldName, value);
		}

		else {
			// Text values arrive quoted and escaped, and LIKE values already carry their
			// wildcards, for example 'abc%'.
			if ("IN".equals(operateStr)) {
				script= String.format("%s in %s", fieldName, value);
			} else if (operateStr.equalsIgnoreCase(NOT_IN)) {
				script = String.format("%s not in %s", fieldName, value);
			} else if (operateStr.equalsIgnoreCase("like")) {
				script = String.format("%s like %s", fieldName, value);
			} else if (operateStr.equalsIgnoreCase("not like")) {
				script = String.format("%s not like %s",filterRow.getFilterField().getFieldName(), value);
			} else {
				// Any other operator is placed verbatim between the field name and the prepared
				// value.
				script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
						filterRow.getCompareType().getOperate(), value);
			}
		}

		scripts[0] = script;
		// The description uses the compare type's display name and valueDesc, which differs from
		// the script value for booleans and IN lists.
		scripts[1] = String.format(FORMAT, fieldCaption, filterRow.getCompareType().getName().toString(),
				valueDesc);
		return scripts;
	}

	/**
	 * 功能描述: 判断是否为数字字段类型
	 *
	 * @param fieldType
	 * @return
	 */
	public static boolean isNumberField(int fieldType) {
		// BIT is counted as numeric, so bit fields get unquoted values in comparisons and IN
		// lists.
		if (fieldType == Types.BIGINT || fieldType == Types.DECIMAL || fieldType == Types.INTEGER
				|| fieldType == Types.DOUBLE || fieldType == Types.REAL || fieldType == Types.SMALLINT
				|| fieldType == Types.FLOAT || fieldType == Types.NUMERIC || fieldType == Types.TINYINT
				|| fieldType == Types.BIT) {
			return true;
		}
		return false;
	}

	/**
	 * Large-object types (BLOB, CLOB, NCLOB) count as strings here, together with the character
	 * types.
	 */
	public static boolean isStringField(int fieldType) {
		if (fieldType == Types.NCHAR || fieldType == Types.CHAR || fieldType == Types.NVARCHAR
				|| fieldType == Types.BLOB || fieldType == Types.VARCHAR || fieldType == Types.LONGVARCHAR
				|| fieldType == Types.NCLOB || fieldType == Types.CLOB || fieldType == Types.LONGNVARCHAR) {
			return true;
		}
		return false;
	}

	/**
	 * 功能描述: 获取单选类型的快速首先过滤方案ScriptFilter
	 * 
	 * @param filterRow
	 * @return 返回快速过滤方案的ScriptFilter
	 */
	private String[] getComboxFilterString(FilterRow filterRow) {
		// Combo rows need a non-blank first value; a blank one throws with the 1-based row number.
		String[] scripts = { "", "" };
		String script = "";
		String scriptDesc = "";
		String value = filterRow.getValue().get(0);
		if (StringUtils.isBlank(value)) {
            KDException e = new KDException(String.format(
					ResManager.loadKDString("第 %d 行：比较值不能为空", "FilterScriptBuilder_1", BOS_ENTITY_METADATA),
					filterRow.getRowIndex() + 1));
			Map<String, Object> tags = new HashMap<String, Object>(1);
            tags.put(SPAN_PARAM_FILTERROW, filterRow);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "getComboxFilterString", null, e, tags);
            throw e;
		}
		// The last property on the dotted path decides whether the row is handled as boolean or
		// combo.
		List<DynamicProperty> props = MemberVarParser.findPropertys(filterObject.getDataType(),
				filterRow.getFilterField().getFieldName(), true);
		DynamicProperty fieldProp = props.get(props.size() - 1);

		int fieldType = filterRow.getFilterField().getFieldType();
		// Numeric values are validated, throwing on bad input, and then written unquoted.
		if (isNumberField(fieldType)) {
			isNumeric(value, true);
			script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
					filterRow.getCompareType().getOperate(), value);
		} else if (filterRow.getCompareType().getOperate().equalsIgnoreCase("StatusEqualto")) {
			script = String.format("%s = '%s'", filterRow.getFilterField().getFieldName(), escapeLiteral(value));
		} else if (filterRow.getCompareType().getOperate().equalsIgnoreCase("StatusUnequalto")) {
			script = String.format("%s != '%s'", filterRow.getFilterField().getFieldName(), escapeLiteral(value));
		} else if (filterRow.getCompareType().isFieldCompare()) {
			script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
					filterRow.getCompareType().getOperate(), value);
		} else if (fieldProp instanceof BooleanProp) {
			if (!("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate()))) {
				script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
						filterRow.getCompareType().getOperate(), Integer.valueOf(value.trim()).compareTo(1) == 0 ? "true" : FALSE);
			} else {
				//多选
				StringBuilder builder = new StringBuilder();
				// Each value is converted in turn and the trailing comma is cut off, so ["1","0"]
				// becomes "(true,false)"; a blank value throws.
				for (String rowValue : filterRow.getValue()) {
					if (StringUtils.isBlank(rowValue)) {
                        KDException e = new KDException(String.format(
								ResManager.loadKDString("第 %d 行：比较值不能为空", "FilterScriptBuilder_1", BOS_ENTITY_METADATA),
								filterRow.getRowIndex() + 1));
						try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "getComboxFilterString")) {
							span.addLocaleTag(SPAN_PARAM_FILTERROW, filterRow);
							span.throwException(e);
						}
						throw e;
					}
					builder.append(Integer.valueOf(rowValue.trim()).compareTo(1) == 0 ? "true" : FALSE).append(",");
				}
				String v = builder.toString();
				script = String.format(FORMAT, filterRow.getFilterField().getFieldName(), filterRow.getCompareType().getOperate(),
						"(" + v.substring(0, v.length() - 1) + ")");
			}
		} else {
			// IN values are escaped and quoted one by one, so ["a","b'c"] gives "f IN
			// ('a','b\'c')".
			if ("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
				List<String> escapedValues = new ArrayList<String>(filterRow.getValue().size());
				for (String rowValue : filterRow.getValue()) {
					escapedValues.add(escapeLiteral(rowValue));
				}
				script = String.format("%s %s ('%s')", filterRow.getFilterField().getFieldName(),
						filterRow.getCompareType().getOperate(), StringUtils.join(escapedValues.toArray(), "','"));
			} else if ("LIKE".equalsIgnoreCase(filterRow.getCompareType().getOperate())
					|| "NOT LIKE".equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
				// 比较值处理
				for (int i = 0; i < filterRow.getValue().size(); i++) {
					String itemValue = escapeLiteral(filterRow.getValue().get(i));
					if ("lIKE".equals(filterRow.getCompareType().getOperate())) {
						value = itemValue + "%";
					} else if ("like".equals(filterRow.getCompareType().getOperate())) {
						value = "%" + itemValue;
					} else {
						value = "%" + itemValue + "%";
					}
					script = script
							+ String.format("%s %s ('%s')", filterRow.getFilterField().getFieldName(),
									filterRow.getCompareType().getOperate(), value);
					if (i != filterRow.getValue().size() - 1)
						script = String.format("%s %s", script, AND);
				}
			} else {
				// Any other operator uses only the first, trimmed value, escaped and quoted.
				script = String.format("%s %s ('%s')", filterRow.getFilterField().getFieldName(),
						filterRow.getCompareType().getOperate(), escapeLiteral(value.trim()));
			}

		}

		// The description lists captions, not raw values; for IN and NOT IN they are wrapped in
		// parentheses.
		String fieldCaption = getFieldCaption(filterRow.getFilterField().getFieldName());
		if ("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
			scriptDesc = String.format("%s %s (%s)", fieldCaption, filterRow.getCompareType().getName().toString(),
					getComboxItemCaption(filterRow, fieldProp));
		} else {
			scriptDesc = String.format(FORMAT, fieldCaption, filterRow.getCompareType().getName().toString(),
					getComboxItemCaption(filterRow, fieldProp));
		}

		scripts[0] = script;
		scripts[1] = scriptDesc;
		return scripts;
	}

	/**
	 * 功能描述: 获取所选比较值的显示名称
	 * 
	 * @param filterRow
	 * @param fieldProp
	 * @return 逗号分隔的显示名称
	 */
	private String getComboxItemCaption(FilterRow filterRow, DynamicProperty fieldProp) {
		// Builds one caption per value, joined with commas: a field comparison gives the other
		// field's caption, ComboProp its item name, BooleanProp yes or no, and anything else the
		// raw value.
		List<String> captions = new ArrayList<String>(10);
		for (String itemValue : filterRow.getValue()) {
			String itemCaption = "";
			if (filterRow.getCompareType().isFieldCompare()) {
				itemCaption = getFieldCaption(itemValue);
			} else if (fieldProp instanceof ComboProp) {
				itemCaption = ((ComboProp) fieldProp).getItemByName(itemValue);
			} else if (fieldProp instanceof BooleanProp) {
				//是与否的显示
				itemCaption = Integer.valueOf(itemValue).compareTo(1) == 0 ? ResManager
						.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_METADATA)
						: ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_METADATA);
			} else {
				itemCaption = itemValue;
			}
			captions.add(itemCaption);
		}

		return StringUtils.join(captions.toArray(), ",");
	}

	/**
	 * 功能描述: 解析多层结构的字段名称如f7.f8.name
	 * 
	 * @param mainType
	 * @param varName
	 * @return 字段名称
	 */
	private List<DynamicProperty> findPropertys(MainEntityType mainType, String varName) {
		// Resolves a dotted path such as f7.f8.name one segment at a time, looking up each key on
		// the type reached by the previous one.
		List<DynamicProperty> props = new ArrayList<DynamicProperty>();
		String[] keys = varName.split("\\.");
		EntityType parentType = mainType;
		for (int i = 0; i < keys.length; i++) {
			DynamicProperty prop = (DynamicProperty) parentType.findProperty(keys[i]);
			// 增加对单据ID的支持
			if (prop == null && "id".equalsIgnoreCase(keys[i])) {
				prop = (DynamicProperty) parentType.getPrimaryKey();
			}
			if (prop == null) {
				break;
			}
			props.add(prop);
			// Only entry and basedata properties can be descended into; any other property ends
			// the walk, so a path that goes on past it fails the size check below.
			if (prop instanceof EntryProp) {
				parentType = (EntityType) ((EntryProp) prop).getItemType();
			} else if (prop instanceof BasedataProp) {
				parentType = (EntityType) ((BasedataProp) prop).getComplexType();
			} else {
				break;
			}
		}
		// Example: for "f7.f8.name", if f7 is a plain property only one property is found and 1 <
		// 3 throws; an unknown key stops the walk the same way.
		if ((props.size() < keys.length)) {
            KDException e = new KDException(String.format(
					ResManager.loadKDString("变量%s解析失败，在单据上找不到", "FilterScriptBuilder_4", BOS_ENTITY_METADATA), varName));
			Map<String, Object> tags = new HashMap<String, Object>(1);
            tags.put("var", varName);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "findPropertys", null, e, tags);
            throw e;
		}

		return props;
	}

	/**
	 * 功能描述: 获取字段中文别名
	 * 
	 * @param fieldName
	 * @return 字段的中文别名
	 */
	private String getFieldCaption(String fieldName) {
		// A blank name gives an empty caption; a name without an ORM caption falls back to itself.
		String fieldCaption = "";
		if (StringUtils.isBlank(fieldName))
			return fieldCaption;
		FieldName fieldNameObj = EntityTypeUtil.getORMFieldName(fieldName, filterObject.getDataType());
		if (fieldNameObj != null && fieldNameObj.getFieldCaption() != null) {
			fieldCaption = fieldNameObj.getFieldCaption().toString();
		} else {
			fieldCaption = fieldName;
		}
		return fieldCaption;
	}

	/**
	 * 功能描述: 转换对比类型
	 *
	 * @param filterRow
	 * @return 转换对比类型后的值
	 */
	private String[] checkInputValue(FilterRow filterRow) {
		// Returns [script value, description]; the description starts as the raw first value and
		// is replaced only for booleans, IN lists and assistant status values.
		String[] result = new String[2];
		String value = "";
		String valueDesc = "";
		if (filterRow.getValue().size() > 0) {
			value = filterRow.getValue().get(0);
		}
		valueDesc = value;
		// A blank first value is returned unchanged, and the callers treat it as nothing to
		// filter.
		if (StringUtils.isBlank(value)) {
			result[0] = value;
			result[1] = valueDesc;
			return result;
		}
		String strtmp = "";
		String operateStr = filterRow.getCompareType().getOperate().trim();// 关系运算符
		int fieldType = filterRow.getFilterField().getFieldType();// 字段类型
		List<DynamicProperty> props= MemberVarParser.findPropertys(filterObject.getDataType(),filterRow.getFilterField().getFieldName(),true);
		DynamicProperty fieldProp = props.get(props.size()-1);		// =,==,!=,<>,<=,<,>=,> 
		// Plain comparison operators: how the value is checked and formatted depends on the SQL
		// type of the field.
		if (operateStr.equals("=") || operateStr.equals("==") || operateStr.equals("!=") || operateStr.equals("<>")
				|| operateStr.equals("<=") || operateStr.equals("<") || operateStr.equals(">=") || operateStr.equals(">")) {
			// Decimal types must match isNumeric; very long integers are then wrapped by
			// getNumberValue.
			if (fieldType == Types.DECIMAL || fieldType == Types.FLOAT || fieldType == Types.NUMERIC || fieldType == Types.REAL) {
				value = value.trim();
				checkIsEmpty(filterRow);
				isNumeric(value, true);
				strtmp = getNumberValue(value);
			} else if (fieldType == Types.BIGINT || fieldType == Types.INTEGER || fieldType == Types.SMALLINT) {
				value = value.trim();
				checkIsEmpty(filterRow);
				isInt(value, true);
				strtmp = getNumberValue(value);
			} else if (fieldType == Types.TINYINT) {
				// 无符号整数  UINT
				value = value.trim();
				checkIsEmpty(filterRow);
				isUint(value, true);
				strtmp = value;
			}else if (fieldType == Types.DATE) { // 日期
				checkIsEmpty(filterRow);
				strtmp = checkInputDate(filterRow);
			} else if (fieldType == Types.TIME || fieldType == Types.TIMESTAMP) { // ｛时间、日期/时间戳｝
				checkIsEmpty(filterRow);
				strtmp = checkInputDateTime(filterRow);
			} else if (fieldType == Types.BIT) {
				checkIsEmpty(filterRow);
				strtmp = value;
			} else if (fieldType == Types.CHAR) { // 布尔字段的值转换为true/false
				if (fieldProp instanceof BooleanProp) {
					if (StringUtils.equals("1", value)) {
						value = "true";
					} else if (StringUtils.equals("0", value)) {
						value = FALSE;
					}
				}
				strtmp = value;
				if (!(fieldProp instanceof BooleanProp)) {
					strtmp = marks + escapeLiteral(value) + marks;
				} else if (value.equals("true")) {
					valueDesc = ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_METADATA);
				} else {
					valueDesc = ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_METADATA);
				}
			} else {// 纯文本格式的加引号
				// One quote is removed from each end before escaping, so "'abc'" becomes 'abc' and
				// "it's" becomes 'it\'s'.
				if (value.endsWith("\'")) {  
					value = value.substring(0, value.length() - 1);
				}
				if (value.startsWith("\'")) {
					value = value.substring(1);
				}
				value = escapeLiteral(value);
				strtmp = marks + value + marks;
			}
		} else if (operateStr.equalsIgnoreCase("LIKE") || operateStr.equalsIgnoreCase("NOT LIKE")) {
			// The value is escaped before wildcards and quotes are added; "lIKE" gives 'v%',
			// "like" gives '%v', and any other spelling gives '%v%'.
			String likeValue = escapeLiteral(value);
			if (operateStr.equals("lIKE")) {
				strtmp = likeValue + "%";
			} else if (operateStr.equals("like")) {
				strtmp = "%" + likeValue;
			} else {
				strtmp = "%" + likeValue + "%";
			}
			strtmp = marks + strtmp + marks;
		} else if (operateStr.equalsIgnoreCase("IN") || operateStr.equalsIgnoreCase(NOT_IN)) {
			// Each number in the list is validated, then all are joined raw, for example
			// "(1,2,3)"; the description becomes that same text.
			if (isNumberField(fieldType)) {
				for (String rowValue : filterRow.getValue()) {
					isNumeric(rowValue, true);
				}
				value = String.join(",", filterRow.getValue());
				strtmp = "(" + value + ")";
			} else {
				if (fieldProp instanceof BooleanProp) {
					// Boolean IN lists bypass the rest and return boolValueConvert's pair, with
					// yes and no captions.
					return boolValueConvert(filterRow.getValue());
				}else {
					List<String> escapedValues = new ArrayList<String>(filterRow.getValue().size());
					for (String rowValue : filterRow.getValue()) {
						escapedValues.add(escapeLiteral(rowValue));
					}
				    // ["a","b"] becomes "('a','b')".
				    value = String.join(marks + "," + marks, escapedValues);
					strtmp ="(" + marks +value+ marks +")";					
				}
			}
			valueDesc = strtmp;
		} else if (operateStr.equalsIgnoreCase(BETWEEN)) {
			String value1 = null;
			String value2 = null;
			// Both bounds are built separately and joined with a comma, the shape that
			// getDateFilterString and getTimeFilterString split again.
			if (fieldType == Types.DATE) {
				checkIsEmpty(filterRow);
				value1 = checkInputDate(filterRow, 0);
				value2 = checkInputDate(filterRow, 1);
			} else if (fieldType == Types.TIME || fieldType == Types.TIMESTAMP) {// 日期时间
				checkIsEmpty(filterRow);
				value1 = checkInputDateTime(filterRow, 0);
				value2 = checkInputDateTime(filterRow, 1);
			}
			strtmp = value1 + "," + value2;
		} else if (operateStr.equalsIgnoreCase("StatusAssistantEqualto")) {
			// 辅助字段中的Boolean类型，不属于布尔，值为0和1.
			checkIsEmpty(filterRow);
			// "True" and "false" in any case map to 1 and 0 with yes or no captions; any other
			// text must already be an integer or isInt throws.
			if (value.equalsIgnoreCase("True")) {
				value = "1";
				valueDesc = ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_METADATA);
			} else if (value.equalsIgnoreCase(FALSE)) {
				value = "0";
				valueDesc = ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_METADATA);
			}
			isInt(value, true);
			strtmp = value.trim();
		} else {
			// Any other operator passes the raw value on unchanged.
			strtmp = value;// 其他
		}
		result[0] = strtmp;
		result[1] = valueDesc;
		return result;
	}
	
	private static String escapeLiteral(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added to a quote is
		// not doubled again: a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private String[] boolValueConvert(List<String> rowValue) {
		// "1" becomes true and "0" becomes false; any other value is dropped. ["1","0"] gives
		// "(true,false)" for the script and the two captions, each quoted, for the description.
		List<String> newValues = new ArrayList<String>(2);
		List<String> newValueDesc = new ArrayList<String>(2);
		for (String v : rowValue) {
			if ("1".equals(v)) {
				newValues.add("true");
				newValueDesc.add(ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_METADATA));
			} else if ("0".equals(v)) {
				newValues.add(FALSE);
				newValueDesc.add(ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_METADATA));
			}
		}
        String[] result = new String[2];
        String value = String.join(",", newValues);
        result[0]="(" + value +")";
        String descTmp = String.join(marks + "," + marks, newValueDesc);
        result[1] ="(" + marks +descTmp+ marks +")";
		return  result; 
	}
	/**
	 * 功能描述: 判断比较类型是否为常量比较，如本月、本日历年
	 * 
	 * @param filterRow
	 * @return true：常量比较，false：非常量比较
	 */
	private boolean isCompareConstValue(FilterRow filterRow) {
		// 不是比较值类型,很可能是时间类型或者带有符号，这类时间包括本日、本月、本年。
		if (!filterRow.getCompareType().isNeedInput()) {
			// Three cases count as constant: no input needed, a condition-variable class named, or
			// a today-relative day-count comparison.
			return true;
		}
		// 有类名，则是新增的时间变量，返回由专门的类解释
		if (StringUtils.isNotBlank(filterRow.getCompareType().getClassName())) {
			return true;
		}
		String compareValue = filterRow.getCompareType().getValue();

		// 今天之前、今天之后的比较
		if (TODAYBEFORE.equalsIgnoreCase(compareValue) || TODAYAFTER.equalsIgnoreCase(compareValue)) {
			return true;
		}
		return false;
	}

	/**
	 * 功能描述: 获取常量的过滤条件
	 * 
	 * @param filterRow
	 * @return 常量的过滤条件
	 */
	private String[] getConstValue(FilterRow filterRow) {
		String[] scripts = new String[2];
		CompareType compareType = filterRow.getCompareType();
		String value="";
		if (filterRow.getValue().size() > 0) {
			value = filterRow.getValue().get(0);
		}
		
		// A numeric first value is a day count or period for the variable class. "1.5" passes
		// isNumeric but fails parseInt, so it is logged and 0 is used.
		if (StringUtils.isNotBlank(value) && isNumeric(value, false)) {// 表示用户输入了数值来区分之前、之后、半年内（天数）
			int val = 0;
			try {
				val = Integer.parseInt(filterRow.getValue().get(0));
			} catch (Exception e) {
				log.info(e.getMessage());
			}
			scripts = getConstValue(filterRow, val);
		} else {
			// Without a numeric value, the today-relative types cannot work and throw; any other
			// constant type is evaluated with 0.
			String compareValue = compareType.getValue().toUpperCase();
			if (compareValue.equalsIgnoreCase(TODAYBEFORE) || compareValue.equalsIgnoreCase(TODAYAFTER)
					|| compareValue.equalsIgnoreCase("TODAYIN")) {
                KDException e = new KDException(BosErrorCode.filterSqlBuilder, String.format(
						ResManager.loadKDString("第 %s 行：无效的输入值，请输入整数", "FilterScriptBuilder_5", BOS_ENTITY_METADATA), filterRow.getRowIndex() + 1));
                Map<String, Object> tags = new HashMap<String, Object>(1);
                tags.put(SPAN_PARAM_FILTERROW, filterRow);
                tags.put("compareType", compareValue);
                EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "getConstValue", null, e, tags);
                throw e;
			}
			scripts = getConstValue(filterRow, 0);
		}

		return scripts;
	}

	/**
	 * 功能描述: 获取常量的过滤条件
	 * 
	 * @param filterRow
	 * @return 常量的过滤数组
	 */
	private String[] getConstValue(FilterRow filterRow, int constantEnum) {
		// Only a compare type that names a condition-variable class can be evaluated; without one
		// this method throws.
		String[] scripts = new String[2];
		String className = filterRow.getCompareType().getClassName();
		if (StringUtils.isNotBlank(className)) {
			ConditionVariableContext ctx = new ConditionVariableContext(filterObject, filterRow);
			ctx.setUserService(userService);
			// The default time service is created once and kept on this builder for later calls.
			if (this.timeService == null) {
				this.timeService = new TimeService();
			}
			ctx.setInteService(filterObject.getInteService());
			ctx.setConstantValue(constantEnum);
			ctx.setParam(false);
			// The factory returns the analysis object for this class name, registering it on first
			// use.
			IConditionVariableAnalysis variableAnalysis = ConditionVariableFactory.getSingleInstance()
					.getOrRegisterVariableInstance(className);
			// The analysis writes its script and description into ctx, which are read back on the
			// next lines.
			variableAnalysis.getScriptFilter(ctx);// 将条件变量分析结果对象作为全局对象方便类之间传递
			String script = ctx.getScript();// 获得组装后的数据库过滤script
			String scriptDesc = ctx.getFilterDesc();// 获得过滤条件描述
			scripts[0] = script;
			scripts[1] = scriptDesc;
		} else {
            // Reached, for example, by a TODAYBEFORE row with a numeric value but no class name.
            KDException e = new KDException(BosErrorCode.filterSqlBuilder, String.format(
					ResManager.loadKDString("无法解析变量的值:%s", "FilterScriptBuilder_6", BOS_ENTITY_METADATA), filterRow.getCompareType().getValue().toUpperCase()));
			Map<String, Object> tags = new HashMap<String, Object>(3);
            tags.put(SPAN_PARAM_FILTERROW, filterRow);
            tags.put("constantEnum", constantEnum);
            tags.put("className", className);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "getConstValue", null, e, tags);
            throw e;
		}
		return scripts;
	}

	/**
	 * 功能描述: 判断输输入的比较值是否为空
	 * 
	 * @param filterRow
	 * @return 是否为空，为空，抛出异常
	 */
	private void checkIsEmpty(FilterRow filterRow) {
		// Only the first value is checked; a value of only whitespace throws with the 1-based row
		// number.
		String value = filterRow.getValue().get(0);
		if (value.trim().length() == 0) {
            KDException e = new KDException(BosErrorCode.filterSqlBuilder, String.format(
					ResManager.loadKDString("第 %s 行：未输入比较值", "FilterScriptBuilder_7", BOS_ENTITY_METADATA), filterRow.getRowIndex() + 1));
            Map<String, Object> tags = new HashMap<String, Object>(2);
            tags.put(SPAN_PARAM_FILTERROW, filterRow);
            tags.put(SPAN_PARAM_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "checkIsEmpty", null, e, tags);
            throw e;
		}
	}

	/**
	 * 功能描述: 判断是否为整数和小数（不支持逗号）
	 * 
	 * @param value
	 * @return value是否为数字
	 */
	private boolean isNumeric(String value, boolean bThrowErr) {
		// 判断是否为数字
		Pattern pattern = Pattern.compile("^[+-]?\\d*[.]?\\d*$");
		// Accepts an optional sign, digits and at most one dot, so "-12.5" passes and "1,000"
		// fails. Both digit runs are optional, so "." or "-" also match. getConstValue calls it
		// with bThrowErr false to test without throwing.
		Matcher matcher = pattern.matcher(value.trim());
		boolean isOk = matcher.matches();
		if (bThrowErr && !isOk) {
            KDException e = new KDException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("无效的输入值", "FilterScriptBuilder_8", BOS_ENTITY_METADATA));
            Map<String, Object> tags = new HashMap<String, Object>(1);
            tags.put(SPAN_PARAM_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_SCRIPTBUILDER, "isNumeric", null, e, tags);
            throw e;
		}
		return isOk;
	}
	/**
	 * 判断是否为正整数
	 * @param value
	 * @param bThrowErr
	 * @return
	 */
	private boolean isUint(String value, boolean bThrowErr) {
		// 判断是否为正整数
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");
		// Zero, negative numbers and leading zeros are rejected, and a mismatch throws whatever
		// bThrowErr says.
		Matcher matcher = pattern.matcher(value.trim());
		boolean isOk = matcher.matches();
		if (!isOk) {
			KDException e = new KDException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("无效的输入值，请输入正整数", "FilterScriptBuilder_9", BOS_ENTITY_METADATA));
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "isUint")) {
				span.addLocaleTag(SPAN_PARAM_VALUE, value);
				span.throwException(e);
			}
			throw e;
		}
		return isOk;
	}

	/**
	 * 功能描述: 判断是否为整数（不支持逗号）
	 * 
	 * @param value
	 * @return value是否为整数
	 */
	private boolean isInt(String value, boolean bThrowErr) {
		// 判断是否为整数
		Pattern pattern = Pattern.compile("^[+-]?\\d*$");
		// An optional sign followed by digits; a mismatch throws whatever bThrowErr says.
		Matcher matcher = pattern.matcher(value.trim());
		boolean isOk = matcher.matches();
		if (!isOk) {
            KDException e = new KDException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("无效的输入值，请输入正整数", "FilterScriptBuilder_9", BOS_ENTITY_METADATA));
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "isInt")) {
				span.addLocaleTag(SPAN_PARAM_VALUE, value);
				span.throwException(e);
			}
			throw e;
		}
		return isOk;
	}

	/**
	 * 功能描述: 是否为‘:’分隔的时间类型
	 * 
	 * @param value
	 * @return value是否为时间类型
	 */
	private boolean isTimeString(String value, boolean bThrowErr) {
		// 判断是否为时间
		Pattern pattern = Pattern.compile("^((20|21|22|23|[0-1]?\\d):[0-5]?\\d:[0-5]?\\d)$");
		// Hours run 0 to 23, minutes and seconds may have one or two digits, so "24:00:00" fails.
		Matcher matcher = pattern.matcher(value.trim());
		boolean isOk = matcher.matches();
		if (!isOk) {
            KDException e = new KDException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("无效的输入值，请输入日期", "FilterScriptBuilder_10", BOS_ENTITY_METADATA));
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "isTimeString")) {
				span.addLocaleTag(SPAN_PARAM_VALUE, value);
				span.throwException(e);
			}
			throw e;
		}
		return isOk;
	}

	/**
	 * 功能描述: 校验比较值是否为符合指定格式的日期时间类型
	 * 
	 * @param sValue
	 * @param bThrowErr
	 * @return 比较值是否符合yyyy-M-d H:m:s格式，若bThrowErr为true，不符合,将抛异常
	 */
	private boolean isDateTimeString(String sValue, boolean bThrowErr) {
		// SimpleDateFormat.parse(String) accepts extra text after a match, and lenient mode rolls
		// fields over, so month 13 becomes January of the next year.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
		try {
			simpleDateFormat.parse(sValue);
		} catch (ParseException e) {
			if (bThrowErr) {
                KDException exp = new KDException(e, BosErrorCode.filterSqlBuilder,
						ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999-12-25 10:30:30",
								"FilterScriptBuilder_11", BOS_ENTITY_METADATA));
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "isDateTimeString")) {
					span.addLocaleTag(SPAN_PARAM_VALUE, sValue);
					span.throwException(exp);
				}
				throw exp;
			}
			return false;
		}
		return true;
	}

	/**
	 * 功能描述: 判断比较值是否为符合指定格式的日期类型
	 * 
	 * @param sValue
	 *            待校验的比较值
	 * @param bThrowErr
	 *            不符合时是否抛出异常
	 * @return 校验结果，符合为true，不符合为false
	 */
	private boolean isDateString(String sValue, boolean bThrowErr) {
		// Same rules with a date-only pattern, so a time part after the date is ignored.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
		try {
			simpleDateFormat.parse(sValue);
		} catch (ParseException e) {
			if (bThrowErr) {
                KDException exp = new KDException(e, BosErrorCode.filterSqlBuilder,
						ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999-12-25", "FilterScriptBuilder_12", BOS_ENTITY_METADATA));
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "isDateString")) {
					span.addLocaleTag(SPAN_PARAM_VALUE, sValue);
					span.throwException(exp);
				}
				throw exp;
			}
			return false;
		}
		return true;
	}

	/**
	 * 功能描述: 覆载函数,默认传递0
	 * 
	 * @param filterRow
	 * @return
	 */
	private String checkInputDate(FilterRow filterRow) {
		// 主要针对一个输入框的情况,默认把第一个值作为输入值
		return checkInputDate(filterRow, 0);
	}

	/**
	 * 功能描述: 日期
	 * 
	 * @param filterRow
	 * @param index
	 *            第几个比较值
	 * @return 输入值的转换符合脚本中的写法
	 */
	private String checkInputDate(FilterRow filterRow, int index) {
		// index picks which entered value to convert: 0 for single values and the start of
		// between, 1 for the end of between.
		String compareValue = filterRow.getCompareType().getValue();// 比较类型
		String value = filterRow.getValue().get(index).trim();// 比较值
		// Only the part before the first space is kept, which drops any time the user typed.
		value = value.split(" ")[0];// 仅做日期处理，去除时间
		String strtmp = value;
		// For TODAYBEFORE and TODAYAFTER the value is a day count; it is only checked to be
		// numeric and returned raw.
		if (!compareValue.equalsIgnoreCase(TODAYBEFORE) && !compareValue.equalsIgnoreCase(TODAYAFTER)) {
			isDateString(value, true);//错误验证
			Date date = getDateByString(value);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			Calendar maxCalendar = new GregorianCalendar();
			// The lower limit is the year of KDTimeZone.minSystemDateTime; only the year is
			// compared, and this message shows the row index without adding 1.
			maxCalendar.setTime(KDTimeZone.minSystemDateTime);
			if (calendar.get(Calendar.YEAR) < maxCalendar.get(Calendar.YEAR)) {
                KDException e = new KDException(BosErrorCode.filterSqlBuilder, String.format(
						ResManager.loadKDString("第 %s 行：无效的输入值，输入日期必须大于等于{1}年", "FilterScriptBuilder_13", BOS_ENTITY_METADATA), filterRow.getRowIndex(),
						maxCalendar.get(Calendar.YEAR)));
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "checkInputDate")) {
					span.addLocaleTag(SPAN_PARAM_FILTERROW, filterRow);
					span.addLocaleTag("compareType", compareValue);
					span.addLocaleTag(SPAN_PARAM_VALUE, value);
					span.throwException(e);
				}
				throw e;
			}
			// The date is written again without zero padding, so the literal always has the
			// yyyy-M-d form.
			value = new SimpleDateFormat("yyyy-M-d").format(date);
			String operateStr = filterRow.getCompareType().getOperate();
			// = and != both yield the day's first and last second; getDateFilterString then keeps
			// rows inside or outside that range.
			if (operateStr.equals("=") || operateStr.equals("==")) {
				String beginTime = marks + value + ZERO_POINT_STRING + marks;
				String endTime = marks + value + LAST_POINT_STRING + marks;
				strtmp = beginTime + "," + endTime;
			} else if (operateStr.equals("!=") || operateStr.equals("<>")) {
				String beginTime = marks + value + ZERO_POINT_STRING + marks;
				String endTime = marks + value + LAST_POINT_STRING + marks;
				strtmp = beginTime + "," + endTime;
			} else if (operateStr.equals("<")) {
				strtmp = marks + value + ZERO_POINT_STRING + marks;
			} else if (operateStr.equals("<=")) {
				strtmp = marks + value + LAST_POINT_STRING + marks;
			} else if (operateStr.equals(">")) {
				strtmp = marks + value + LAST_POINT_STRING + marks;
			} else if (operateStr.equals(">=")) {
				strtmp = marks + value + ZERO_POINT_STRING + marks;
			} else if (operateStr.equalsIgnoreCase("between")) {
				// 这里为了保持between的业务正常
				if (index == 0) {
					// For between, the first bound is the start of its day and the second the end
					// of its day, so both end days are included.
					strtmp = marks + value + ZERO_POINT_STRING + marks;
				} else {
					strtmp = marks + value + LAST_POINT_STRING + marks;
				}
			} else {
				// Any other operator compares against the start of the day.
				strtmp = marks + value + ZERO_POINT_STRING + marks;
			}
		} else {
			isNumeric(value, true);
			strtmp = value;
		}
		return strtmp;
	}

	private String getDateFilterString(FilterRow filterRow,String fieldName, String sValue) {
		String script= "";
		// sValue is one or two quoted literals joined by a comma, as produced by checkInputDate.
		String[] values = sValue.split(",");
		String operateStr = filterRow.getCompareType().getOperate();

		// Example: = on a day d gives "f >= DATE('d 00:00:00') and f <= DATE('d 23:59:59')".
		if (operateStr.equals("=") || operateStr.equals("==")) {
			String beginTime = String.format(DATE_FORMAT_STR, values[0]);
			String endTime = String.format(DATE_FORMAT_STR, values[1]);
			script = String.format(FORMAT1, fieldName, beginTime, fieldName, endTime);
		} else if (operateStr.equals("!=") || operateStr.equals("<>")) {
			String beginTime = String.format(DATE_FORMAT_STR, values[0]);
			String endTime = String.format(DATE_FORMAT_STR, values[1]);
			// != keeps rows before the start or after the end of the day.
			script = String.format("(%s < %s or %s > %s) ", fieldName, beginTime, fieldName, endTime);
		} else if (operateStr.equals("<")) {
			String beginTime = String.format(DATE_FORMAT_STR, values[0]);
			script = String.format("%s < %s ", fieldName, beginTime);
		} else if (operateStr.equals("<=")) {
			String endTime = String.format(DATE_FORMAT_STR, values[0]);
			script = String.format("%s <= %s ", fieldName, endTime);
		} else if (operateStr.equals(">")) {
			String endTime = String.format(DATE_FORMAT_STR, values[0]);
			script = String.format("%s > %s ", fieldName, endTime);
		} else if (operateStr.equals(">=")) {
			String beginTime = String.format(DATE_FORMAT_STR, values[0]);
			script = String.format("%s >= %s ", fieldName, beginTime);
		} else if (operateStr.equalsIgnoreCase(BETWEEN)) {
			String beginTime = String.format(DATE_FORMAT_STR, values[0]);
			String endTime = String.format(DATE_FORMAT_STR, values[1]);
			script = String.format(FORMAT1, fieldName, beginTime, fieldName, endTime);
		} else {
				// Any other operator is applied to the first bound only.
				String time = String.format(DATE_FORMAT_STR, values[0]);
				script = String.format(FORMAT, fieldName, operateStr, time);

		}
		return script;

	}

	/**
	 * 功能描述: 覆载函数,默认传递0
	 * 
	 * @param filterRow
	 * @return
	 */
	private String checkInputDateTime(FilterRow filterRow) {
		// 主要针对一个输入框的情况,默认把第一个值作为输入值
		return checkInputDateTime(filterRow, 0);
	}

	/**
	 * 功能描述: 日期时间的字段datetime
	 * 
	 * @param filterRow
	 * @param index
	 * @return
	 */
	private String checkInputDateTime(FilterRow filterRow, int index) {
		// 主要以是否有时间来做区分
		String value = filterRow.getValue().get(index).trim();
		// The value is validated with the same pattern and then parsed again to get the Date.
		isDateTimeString(value, true);//校验比较值格式是否合法
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
		Date dateTime = null;
		try {
			dateTime = simpleDateFormat.parse(value);
		} catch (ParseException e) {
            KDException exp = new KDException(e, BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999/12/25", "FilterScriptBuilder_14", BOS_ENTITY_METADATA));
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "checkInputDateTime")) {
				span.addLocaleTag(SPAN_PARAM_FILTERROW, filterRow);
				span.addLocaleTag(SPAN_PARAM_VALUE, value);
				span.throwException(exp);
			}
			throw exp;
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dateTime);
		Calendar maxCalendar = new GregorianCalendar();
		maxCalendar.setTime(KDTimeZone.minSystemDateTime);
		// Same year limit as for dates.
		if (calendar.get(Calendar.YEAR) < maxCalendar.get(Calendar.YEAR)) {
            KDException exp = new KDException(BosErrorCode.filterSqlBuilder, String.format(
					ResManager.loadKDString("第 %s 行：无效的输入值，输入日期必须大于等于{1}年", "FilterScriptBuilder_13", BOS_ENTITY_METADATA), filterRow.getRowIndex(),
					maxCalendar.get(Calendar.YEAR)));
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_SCRIPTBUILDER, "checkInputDateTime")) {
				span.addLocaleTag(SPAN_PARAM_FILTERROW, filterRow);
				span.addLocaleTag(SPAN_PARAM_VALUE, value);
				span.throwException(exp);
			}
			throw exp;
		}

		String operateStr = filterRow.getCompareType().getOperate();
		// = yields the pair t and t plus one second, which getTimeFilterString reads as a
		// half-open range.
		if (operateStr.equals("=") || operateStr.equals("==")) {
			String beginTime = marks + simpleDateFormat.format(dateTime) + marks;
			String endTime = marks + simpleDateFormat.format(KDDateUtils.addSeconds(dateTime, 1)) + marks;
			value = beginTime + "," + endTime;
		} else if (operateStr.equals("<")) {
			// Other comparisons use one literal; != falls into the last branch below, which does
			// the same.
			value = marks + simpleDateFormat.format(dateTime) + marks;
		} else if (operateStr.equals("<=")) {
			value = marks + simpleDateFormat.format(dateTime) + marks;
		} else if (operateStr.equals(">")) {
			value = marks + simpleDateFormat.format(dateTime) + marks;
		} else if (operateStr.equals(">=")) {
			value = marks + simpleDateFormat.format(dateTime) + marks;
		} else if (operateStr.equalsIgnoreCase(BETWEEN)) {
			// 这里为了保持between的业务正常
			if (index == 0) {
				// For between, the end bound is moved one second later, so the exclusive upper
				// bound of FORMAT2 still includes the entered end second.
				value = marks + simpleDateFormat.format(dateTime) + marks;
			} else {
				// 让时间加1秒
				value = marks + simpleDateFormat.format(KDDateUtils.addSeconds(dateTime, 1)) + marks;
			}
		} else {
			value = marks + simpleDateFormat.format(dateTime) + marks;
		}

		return value;
	}

	private String getTimeFilterString(FilterRow filterRow, String fieldName, String sValue) {
		// 处理时间值过滤
		String operateStr = filterRow.getCompareType().getOperate();
		String script;
		// Between and = read two bounds with an exclusive upper end: = at t gives "f >= DATE('t')
		// and f < DATE('t+1s')".
		if (operateStr.trim().toLowerCase(Locale.ENGLISH).equals("between")) {
			String[] times = sValue.split(",");
			String begenTime = String.format(DATE_FORMAT_STR, times[0]);
			String endTime = String.format(DATE_FORMAT_STR, times[1]);
			script = String.format(FORMAT2, fieldName, begenTime, fieldName, endTime);
		} else if (operateStr.equals("=") || operateStr.equals("==")) {
			String[] times = sValue.split(",");
			String beginTime = String.format(DATE_FORMAT_STR, times[0]);
			String endTime = String.format(DATE_FORMAT_STR, times[1]);
			script = String.format(FORMAT2, fieldName, beginTime, fieldName, endTime);
		} else {
			// Any other operator wraps the single literal and uses the operator text as is.
			String time = String.format(DATE_FORMAT_STR, sValue);
			script = String.format(FORMAT, fieldName, filterRow.getCompareType().getOperate(), time);
		}
		return script;

	}

	/**
	 * Logs and returns null when parsing fails; checkInputDate validates with isDateString first.
	 */
	private Date getDateByString(String v) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
		Date date = null;
		try {
			date = simpleDateFormat.parse(v);
		} catch (ParseException e) {
			log.info(e.getMessage());
		}
		return date;
	}
	/**
	 *  超出long范围的大整数用NUMBER函数包装，其余值原样返回
	 * @param v
	 * @return
	 */
	private String getNumberValue(String v) {
		// Values under 19 characters, including any sign, are returned as they are.
		if (v.length() < 19) {// 仅处理19位及以上
			return v;
		}
		if (v.indexOf(".") >= 0) {// 含小数点的不处理
			return v;
		}
		// Only a whole number outside the long range is wrapped: "9223372036854775808", one above
		// Long.MAX_VALUE, becomes NUMBER('9223372036854775808'), while a 19-digit value that fits
		// is returned unchanged.
		try {
			Long.parseLong(v);
			return v;
		} catch (NumberFormatException exp) {
			return String.format("NUMBER('%s')", v);
		}
	}
}
