/*
 * Holds the definition of one formula function: its key, localized name and description,
 * definition text, return type, owning group key, the class that runs it, the form used to set it
 * up and its sort order. Getters marked with SimplePropertyAttribute declare the entity
 * properties, with getId as the primary key, and FunctionTypes builds its serializer from this
 * class's data entity type. srcType and srcApp carry no such attribute, and FunctionTypes sets
 * them to XML and "bos" on built-in entries.
 */
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.sdk.annotation.SdkPublic;

/**
 * 函数类别
 */
@SdkPublic
public class FunctionType {

	String id;// 函数类别Id
	LocaleString name;// 函数类别名
	String def;// 函数定义
	String returnType;// 返回类型
	String groupId;// 所属函数组Id
	LocaleString desc;// 描述
	String runClass;// 执行类
	String settingFormId;// 设置页面Id
	int seq;// 序号
	/**
	 * 函数定义来源
	 */
	private OpDefinitionSource srcType;
	/**
	 * 函数定义来源APPID
	 */
	private String srcApp;

	/**
	 * FunctionTypes matches entries by this value when merging translations; when two entries
	 * share an id, only the later one in list order receives them.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}

	@SimplePropertyAttribute
	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	@SimplePropertyAttribute
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@SimplePropertyAttribute
	public LocaleString getDesc() {
		return desc;
	}

	public void setDesc(LocaleString desc) {
		this.desc = desc;
	}

	@SimplePropertyAttribute
	public String getRunClass() {
		return runClass;
	}

	public void setRunClass(String runClass) {
		this.runClass = runClass;
	}

	@SimplePropertyAttribute
	public String getSettingFormId() {
		return settingFormId;
	}

	public void setSettingFormId(String settingFormId) {
		this.settingFormId = settingFormId;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public OpDefinitionSource getSrcType() {
		return srcType;
	}

	public void setSrcType(OpDefinitionSource srcType) {
		this.srcType = srcType;
	}

	public String getSrcApp() {
		return srcApp;
	}

	public void setSrcApp(String srcApp) {
		this.srcApp = srcApp;
	}
}
