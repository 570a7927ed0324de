/*
 * Carries the settings of one list model: application and root page identifiers, the main business
 * organization, the keys of multi-currency fields, and whether totals are computed asynchronously.
 * It also holds the query type used for export, whether default ordering is forced, and the bill
 * list configuration. Every member is a plain getter or setter with no checks.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * BillListModelContext的扩展类，缓存一些新的属性
 * 
 */
public class  ListModelContext {

	private String appId;
	
	private String rootPageId;
	
	private Long mainOrgId; //主业务组织ID
	
	/**
	 * Starts as an empty list, not null. The getter hands out this same list and the setter
	 * replaces it, so callers can add field keys to it directly.
	 */
	private List<String> mulCurrencyFields = new ArrayList<>(10);
	
	/**
	 * Totals default to asynchronous until this is set otherwise.
	 */
	private boolean isAsyncSum = true; //是否异步汇总

	private QueryType exportQueryType;

	public boolean isDefaultOrderByForce() {
		return defaultOrderByForce;
	}

	public void setDefaultOrderByForce(boolean defaultOrderByForce) {
		this.defaultOrderByForce = defaultOrderByForce;
	}

	public QueryType getExportQueryType() {
		return exportQueryType;
	}

	public void setExportQueryType(QueryType exportQueryType) {
		this.exportQueryType = exportQueryType;
	}

	private boolean defaultOrderByForce;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}
	
	public Long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(Long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	public List<String> getMulCurrencyFields() {
		return mulCurrencyFields;
	}

	public void setMulCurrencyFields(List<String> mulCurrencyFields) {
		this.mulCurrencyFields = mulCurrencyFields;
	}

	public boolean isAsyncSum() {
		return isAsyncSum;
	}

	public void setAsyncSum(boolean asyncSum) {
		isAsyncSum = asyncSum;
	}

	public BillListConfig getBillListConfig() {
		return billListConfig;
	}

	public void setBillListConfig(BillListConfig billListConfig) {
		this.billListConfig = billListConfig;
	}

	/**
	 * 单据列表配置
	 */
	private BillListConfig billListConfig;

}
