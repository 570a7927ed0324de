package kd.bos.consts;

import kd.sdk.annotation.SdkPublic;

/**
 * Values are opaque permission item ids. The attachment group and the bill group use different
 * formats, so a new constant must carry its exact id and cannot be derived from its neighbours.
 */
@SdkPublic
public interface PermItemConst {

	/** ---- 附件 ---- */
	/** 属性-继承方式 */
	String PROP_INHERIT_MODE = "inheritmode";
	/** 属性-业务领域 */
	String PROP_BIZAPP = "bizdomain";
	/** 属性-业务组 */
	String PROP_GROUP = "group";

	/** 上传 */
	String ATT_UPLOAD = "2NJ5SR4NUEJ=";
	/** 改名 */
	String ATT_RENAME = "2NJ5W8AA040D";

	/** 下载 */
	String ATT_DOWNLOAD = "2NJ5XVVCMBCL";
	/** 删除 */
	String ATT_DELETE = "2NJ5YJOIS+MJ";
	/** 修订标识 */
	String ATT_ALTER_MARK = "2NJ5ZK67OB2T";
	/** 查看列表 */
	String ATT_VIEW = "2NJ6+I0X0CJ8";
	/** 预览 */
	String ATT_PREVIEW = "2NJ5VA7D2ONF";

	/** ---- 单据 ---- */
	/** 查看 */
	String ITEM_VIEW = "47150e89000000ac";
	/** 新增 */
	String ITEM_NEW = "47156aff000000ac";
	/** 修改 */
	String ITEM_MODIFY = "4715a0df000000ac";
	/** 删除 */
	String ITEM_DELETE = "4715e1f1000000ac";
	/** 禁用 */
	String ITEM_DISABLE = "47160c2b000000ac";
	/** 审核 */
	String ITEM_AUDIT = "47162f66000000ac";
	/** 反审核 */
	String ITEM_UNAUDIT = "47165e8e000000ac";
	/** 启用 */
	String ITEM_ENABLE = "4730fc5d000000ac";
	/** 打开详情 */
	String ITEM_OPENMAINPAGE = "4730fc9d000000ac";
	/** 打印 */
	String ITEM_PRINT = "4730fc9e000000ac";
	/** 提交 */
	String ITEM_SUBMIT = "804f6478000000ac";
	/** 撤销 */
	String ITEM_UNSUBMIT = "80513207000000ac";
	/** 分配 */
	String ITEM_ASSIGN = "80513208000000ac";
	/** 取消分配 */
	String ITEM_UNASSIGN = "80513209000000ac";
	/** 下载 */
	String ITEM_DOWNLOAD = "4730fc9f000007ae";
	/** 导入*/
	String ITEM_IMPORT = "4730fc9f000003ae";
	/** 导出*/
	String ITEM_EXPORT = "4730fc9f000004ae";
	/** 任务追踪*/
	String ITEM_TASK_TRACE = "3C42L+/7K+KJ";
}
