/*
 * Context passed between the filter code and a condition variable for one filter row. It holds the
 * inputs, which are the filter object, the row, the user's input text or number and the services.
 * It also holds the results: a filter string or QFilter with SQL parameters, a script and a
 * description. Field type, field name and operator are not stored but read from the row on each
 * call. Input value, input number and the inte service have package-private setters, so only code
 * in this package fills them.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ConditionVariableContext {

	private FilterObject filterObject;
	private FilterRow filterRow;
	private int constantValue;
	/**
	 * Defaults to true, and param starts as an empty mutable list, so a caller can add parameters
	 * without setting a list first.
	 */
	private boolean isParam = true;
	private List<SqlParameter> param = new ArrayList<>();
	private QFilter qFilter;
	private String filter;
	private String filterDesc;
	private String script;
	// 服务接口
	private IUserService userService;
	private IInteService inteService;
	// 用户输入的内容
	private String inputValue;
	private int inputNumber;

	public ConditionVariableContext(FilterObject filterObject, FilterRow filterRow) {
		this.filterObject = filterObject;
		this.filterRow = filterRow;
	}

	// 获取过滤的值
	String getInputValue() {
		return inputValue;
	}

	void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}

	// 获取过滤的值
	int getInputNumber() {
		return inputNumber;
	}

	void setInputNumber(int inputNumber) {
		this.inputNumber = inputNumber;
	}

	// 实体对象类型
	public MainEntityType getMainType() {
		// Needs a non-null filterObject; the constructor does not check its arguments.
		return this.filterObject.getDataType();
	}

	public FilterObject getFilterObject() {
		return filterObject;
	}

	public FilterRow getFilterRow() {
		return filterRow;
	}

	// 字段类型
	public int getColType() {
		// Needs a filterRow whose filter field is set; the same holds for getFieldName and
		// getOperater.
		return filterRow.getFilterField().getFieldType();
	}

	// 字段名称
	public String getFieldName() {
		return filterRow.getFilterField().getFullFieldName();
	}

	// 运算符号
	public String getOperater() {
		return filterRow.getCompareType().getOperate();
	}

	// 是否传参数
	public boolean isParam() {
		return isParam;
	}

	// 设置是否传参数
	public void setParam(boolean isParam) {
		this.isParam = isParam;
	}

	// 获取常量的值
	public int getConstantValue() {
		return constantValue;
	}

	// 设置常量的值
	public void setConstantValue(int constantValue) {
		this.constantValue = constantValue;
	}

	public IUserService getUserService() {
		return userService;
	}

	public void setUserService(IUserService userService) {
		this.userService = userService;
	}

	void setInteService(IInteService inteService) {
		this.inteService = inteService;
	}

	// 获取inte服务
	public IInteService getInteService() {
		return inteService;
	}

	// 传给ORM查询过滤的filter,需要自行拼接过滤的内容
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	// 过滤条件描述信息，为空时由字段标题和比较类型名称生成
	public String getFilterDesc() {
		// Built lazily and cached in filterDesc, so later calls return the same text unless
		// setFilterDesc replaces it. For example, caption "Amount" and compare name "Equals" give
		// "Amount Equals".
		if (StringUtils.isBlank(filterDesc)) {
			String fieldCaption = filterRow.getFilterField().getCaption().toString();
			filterDesc = String.format("%s %s", fieldCaption, filterRow.getCompareType().getName().toString());
		}
		return filterDesc;
	}

	public void setFilterDesc(String filterDesc) {
		this.filterDesc = filterDesc;
	}

	public String getScript() {
		return script;
	}

	// 条件变量执行后的脚本
	public void setScript(String script) {
		this.script = script;
	}

	public QFilter getQFilter() {
		return qFilter;
	}

	// 传给ORM查询过滤的qFilter
	public void setQFilter(QFilter qFilter) {
		this.qFilter = qFilter;
	}

	public List<SqlParameter> getParam() {
		return param;
	}

	// 传给qFilter的参数
	public void setParam(List<SqlParameter> param) {
		// Replaces the whole list reference instead of adding to the default empty list.
		this.param = param;
	}
}
