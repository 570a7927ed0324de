/*
 * Holds the string keys under which options are passed to operations, as public static final
 * constants grouped by topic: reference checks, warning and confirmation handling, list mutex and
 * locking, batch execution, big-data asynchronous save, permission checks, data routing and
 * import. The class has no behavior beyond these constants. Each one is a compile-time constant,
 * so its text is copied into every caller's compiled code, and changing a value means recompiling
 * the callers. The value text, not the field name, is the key itself.
 */
package kd.bos.entity.operate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperateOptionConst {
	/**
	 * 忽略引用检查指定的实体ID列表
	 */
	public final static String IGNOREREFENTITYIDS = "ignorerefentityids";

	/**
	 * 只检查引用指定的实体ID列表
	 */
	public final static String CHECKREFENTITYIDS = "checkrefentityids";

	public final static String ISHASRIGHT = "ishasright";

	public final static String UPDATEMODIFYDATE = "updateModifyDate";

	public final static String ISSHOWMESSAGE = "isshowmessage";

	public final static String IS_AUTO_BATCH_EXE_OP = "bos_is_auto_batch_exe_op";

	public final static String BATCHOP_BATCHSIZE = "batchop_batchsize";

	public final static String BATCHOP_COMPLETED = "batchop_completed";

	public final static String BATCHOP_RESULT = "batchop_result";

	public final static String IGNOREINTERACTION = "ignoreinteraction";

	/* 如果需要忽略校验错误时，设置此参数为true，若忽略警告则，设置为WARN*/
	public final static String IGNOREWARN = "ignorewarn";

	public final static String IGNORECONFIRM = "ignoreconfirm";

	public final static String SKIP_BILLNO_VALIDATOR = "skipbillnovalidator";

	public final static String INTERACTIONCONFIRMRESULT = "interactionconfirmresult";

	//是否为严谨校验模式
	public static final String STRICTVALIDATION = "strictvalidation";

	//他人修改过的情形报错
	public final static String MUTEX_ISSTRICT = "isStrict";

	/* 以下几个变量在服务端操作没有用到 列表互斥操作使用*/
	public final static String MUTEX_IGNOREMODIFY = "mutex_ignoremodify";//通过修改忽略当前操作

	/**
	 * This belongs to the list-mutex group described above, yet its value, ignoreValidation, has
	 * no mutex_ prefix, so search by the exact text when tracing where it is used.
	 */
	public final static String MUTEX_IGNORE_VALIDATION = "ignoreValidation";//忽略校验操作

	public final static String MUTEX_WRITEBACK = "mutex_writeback";

	//互斥操作：设置锁后最大获取锁次数，如果超过此数不再计算
	public final static String MAX_SAME_MUTEX_ID_COUNT = "max_same_mutex_id_count";

	/**
	 * The field name starts with MUTEX_TRY_AGAIN, but the key text is max_try_again_count, which
	 * follows the max_ pattern of MAX_SAME_MUTEX_ID_COUNT just above.
	 */
	public final static String MUTEX_TRY_AGAIN_COUNT = "max_try_again_count";//可手动解锁,一次操作锁没解开的尝试次数

	public final static String INVOKEAFTERDELETE = "invokeAfterDelete";

	//原始操作的操作编码
	public final static String ORIOPERATIONKEY = "oriOperationKey";

	//业务应用ID
	public final static String CURRBIZAPPID = "currbizappid";

	public final static String AUTOGENERATE_BILLNO = "autogeneratebillno";

	//导入是否是图片、附件、富文本导入：值为attachment、richtexttable、attachimport
	public final static String IMPORTTYPE = "importtype";

	// 明细保存操作是否允许追加分录行
	public final static String SAVE_APPENDENTRYROWS = "bos_save_appendentryrows";

	public final static String LISTSELECTEDROWCOLLECTION = "bos_listselectedrowcollection";

	// 是否支持大数据量部分数据异步 用于SaveOperation
	public static final String SUPPORT_BIGDATA_ASYN = "bos_support_bigdata_aysn";

	// true 用户层触发的大数据异步(区别于开关控制和方案承办人控制) 用于SaveOperation
	public static final String BIGDATA_ASYN_SPONSOR = "bos_bigdata_aysn";

	public static final String BIGDATA_NEWTHREAD = "bos_bigdata_newthread";

	public static final String OP_TASKID = "bos_op_taskid";

	//用于列表操作、更新事务提交前检查权限
	public static final String PERMISSIONENTITYID = "permissionentityid";

	/*用于列表重新操作不受互斥影响*/
	public final static String ISLSTVIEWOP4MUTEX = "isListViewOp4Mutex";

	public static final String SKIPCHECKPERMISSION = "skipCheckDataPermission";

	/**
	 * This value and ORM_SAVEOP_COMMITPKSNAPSHOT's both start with orm_ and then switch to
	 * camelCase, unlike the all-lower-case keys elsewhere in this class.
	 */
	public final static String ORM_SAVEOP_REMOVECACHE = "orm_removeDataCache";

	public final static String ORM_SAVEOP_COMMITPKSNAPSHOT = "orm_commitPkSnapshot";
	
	/**
	 * 是否开启意向锁
	 */
	public final static String ISOPENINTENTLOCKS = "isOpenIntentLocks";
	
	/**
	 * 路由Key选项用于分库时做数据路由，每次进行数据库操作时，根据路由Key去寻找具体的数据源。
	 */
	public static final String ROUTEKEY = "routeKey";

	/**
	 * The value starts with an upper-case A, while ROUTEKEY above uses routeKey, so the two keys
	 * differ in case style; refer to the constant rather than retyping the text.
	 */
	public static final String ARCHIVEKEY = "ArchiveKey";
	
	/**
	 * 跳过特殊权限控制
	 * 默认空，仅做信息传递用
	 */
	public static final String SKIPCHECKSPECIALPERMISSION ="skipCheckSpecialDataPermission";
	/**
	 * 是否批量导入 ，true为批量导入，空或者其他为表单导入
	 */
	public static final String BATCHIMPORT = "batchImport";
	
	/**
	 * 执行操作事务中，捕获afterTransactionAdded执行异常时忽略不报错
	 */
	public static final String CATCH_AFTER_EXCEPTION = "bos.catch_after_execute_operation_transaction_exception";
	/**
	 * 当判断列表支持批量的时候，需要走批量走这个参数值是true，没有特殊说明都可以这样设置
	 */
	public static final String BATCHOPEXECUTE = "batchOpExecute";
	//用于跳过操作执行过程中所有BatchOperation处理方法（跳过支持批量的所有校验和构建数据包等处理操作）
	public static final String BOS_SKIP_OP_BATCH = "bos_skip_op_batch";

	public static final String UPDATE_ENTRYSUMMARY_ENABLE = "updateEntrySummaryEnable";
	//用于标识调用saveOperation方法，只执行校验，不执行后续保存及事务提交的逻辑
	public static final String ONLY_VALIDATE = "onlyvalidate";
	//调用更新操作是否进行表单数据版本检查
	public static final String OPENFORMDATAVERSIONCHECKER = "bos_checkFormDataVersion";

	/**
	 * The field reads FORMVIEWOPERATION while the value reads bos_fromFormViewOp, so searching for
	 * one will not find the other.
	 */
	public static final String ISFORMVIEWOPERATION = "bos_fromFormViewOp";
}
