/*
 * Names the parameter keys of an operation's definition and of its push, draw, track, copy and
 * cross-tenant conversion settings, as string constants with no behavior. Some keys share or
 * resemble others. RULEID and DRAW_RULE_ID hold the same text. CHECKDATAVERSION's
 * checkFormDataVersion differs from OperateOptionConst.OPENFORMDATAVERSIONCHECKER's
 * bos_checkFormDataVersion, so those two are separate keys.
 */
package kd.bos.entity.operate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperationParameterNames {
	// 参数名定义
	/**
	 * 调用方式，有两个值client与server，默认值是client。 client：客户端调用方式，此时后端操作是以编号进行标识
	 * server：服务器调用方式，此时前端的插件是以标识为操作标识的
	 */
	public final static String TYPE = "type";

	public final static String OPERATIONKEY = "operationKey";

	public final static String KEY = "key";

	public final static String VALUE = "value";

	public final static String NAME = "name";

	public final static String VALIDATIONS = "validations";

	public final static String PLUGINS = "plugins";

	public final static String PREINSFILES = "preinsfiles";

	public final static String PARAMETER = "parameter";

	public final static String CONFIRMMSG = "confirmMsg";

	public final static String SUCCESSMSG = "successMsg";

	public final static String REFRESHFIELDS = "refreshFields";

	public final static String LOGENABLE = "logEnable";

	public final static String SAVEANDSUBMIT = "saveAndSubmit";

	public final static String OPMESSAGEENABLE = "opMessageEnable";

	public final static String ENTRYID = "entryId";

	public final static String STATUSPROP = "statusProp";

	public final static String COMMENTPROP = "commentProp";

	public final static String AFTEROPERATION = "afterOperation";

	public final static String ISFULLBILLOPERATE = "isFullBillOperate";

	public final static String ISCOPYRELATEENTITY = "isCopyRelateEntity";

	/**
	 * The value CopyEmptyRow drops the Is of the field name and starts with a capital letter, as
	 * DraftValidReference and AfterDelRowFocus also do, unlike the camelCase or lower-case text of
	 * most keys here.
	 */
	public final static String ISCOPYEMPTYROW = "CopyEmptyRow";

	public final static String LISTDELSCOPE = "listDelScope";

	public final static String ISDRAFTVALIDREFERENCE = "DraftValidReference";

	public final static String JSCODE = "jsCode";

	public final static String GROUPID = "groupId";

	public final static String HIDEPUSHFORM = "hidepushform"; // 下推单据时隐藏目标单据

	public final static String TARGETBILL = "targetbill"; // 引用单据时 目标单据id

	//插件条件配置字段
	public final static String CTCONTROLFIELD = "ctControlfield";
	//转单或者同步时，目标租户编码
	public final static String CTTTENANTCODE = "targetTenantCode";
	//转单或者同步时，目标账套id
	public final static String CTTACCOUNTID = "targetAccountId";
	//同步类型： 转单/关联生成/一对一同步
	public final static String CTSYNCTYPE = "syncType";
	//转换时是否隐藏目标单据
	public final static String CTHIDEPUSHFORM = "ctHidePushForm";
	//转换时,选中了多行数据且id不相同，需要打开指定目标单据
	public final static String CTTARGETBILL = "ctTargetBill";
	//转单源单据转单目标单据映射规则ID
	public final static String CTRULEID = "ctRuleId";
	
	public final static String ISTRACKALL = "istrackall"; // 参数标志: 是否追全部上游关系单据
	
	public final static String ISSEARCHENTRY = "issearchentry"; // 参数标志: 全部上游关系单据时是否搜索单据分录
	
	/**
	 * This holds the same text as DRAW_RULE_ID below, so wherever parameters are looked up by
	 * text, the two constants name one parameter and cannot carry different values side by side.
	 */
	public final static String RULEID = "ruleid";// 下推单据时映射规则
	
	public final static String TARGETOPERATION = "targetoperation";
	
	public final static String DRAW_HIDE_FORM = "hidedrawform";

	public final static String DUPLICATEREMOVE = "duplicateremove";

	public final static String DUPLICATEENTRYREMOVE = "duplicateentryremove";

	/** 选单时的源单据 */
	public final static String DRAW_SOURCE_BILL = "sourcebill";

	public final static String DRAW_RULE_ID = "ruleid";

	public final static String DRAW_CLEAR_ENTRYS = "clearentrys";

	public static final String TRACK_CHECK_RIGHT_BILLS = "track_checkrightbills";

	public static final String TRACK_UP_CHECK_SOURCE_RIGHT = "track_checksrcright";// 追溯时校验当前用户下游的数据权限是否属于上游的数据

	public static final String PUSH_MUST_SELECT_RULE = "mustselectrule";

	/**
	 * The field has a BOS_ prefix that the value batchpushsize does not carry.
	 */
	public static final String BOS_BATCH_PUSH_SIZE = "batchpushsize";

	public static final String OPBIZ = "opbiz";

	public static final String CANNODATA = "cannodata";

	public final static String SHOWSELECTPRINTFORM = "showSelectPrintForm";

	/**
	 * The field name is spelled PAGEING while its value is turnoffpaging; use the field as spelled
	 * here.
	 */
	public static final String TURNOFFPAGEING = "turnoffpaging";

	public final static String REMOVEMARGIN = "removemargin";

	//删除分录行后，对焦点行的处理
	public final static String AFTER_DEL_ROW_FOCUS = "AfterDelRowFocus";
	
	//参数校验：调用更新操作是否进行表单数据版本检查
	public final static String CHECKDATAVERSION = "checkFormDataVersion";
	//复制分录行时指定要复制到的行位置，-1到尾部，-2老单的行号+1行，其他数字则按数字为行号的行位置
	public static final String COPY_ENTRY_POS = "CopyEntryPos";
	
	/**
	 * This is the only constructor and it is private, so no code outside this class can create an
	 * instance or declare a subclass.
	 */
	private OperationParameterNames() {
		// 无法对外使用
	}
}
