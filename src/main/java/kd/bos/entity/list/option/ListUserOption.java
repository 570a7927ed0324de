/*
 * Holds list display options for a user. The map constructor reads each option from string-valued
 * map entries. Most flags become false when their key is missing, while showZero, noHeaderSpan and
 * defaultExportListAll stay true, and maxReturnData changes only for a positive integer string.
 * The source map is kept as is, the setters change fields one at a time, and the attributes on the
 * getters name each property.
 */
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListUserOption implements Serializable {

	private static final long serialVersionUID = -3119413333211230670L;

	private static final String MAX_RETURN_DATA = "maxreturndata";

	/**
	 * Kept by reference. setListUserOptions replaces it without re-parsing the flags.
	 */
	private Map<String, Object> listUserOptions;

	/**
	 * 隐藏表单放大镜列表行号选项
	 */
	private boolean hideSeq;
	/**
	 * 放大镜是否显示分录行号
	 */
	private boolean showEntrySeq;
	/**
	 * 高级辅助项 是否合并行 true：合并行，false 不合并行
	 */
	private boolean mergeRow = false;	
	/**
	 * 是否显示0
	 */
	private boolean showZero = true;	
	/**
	 * 列表斑马线
	 */
	private boolean gridStriped;
	
	private boolean cellSum;

	/**
	 * 取消单据列表跨页合并，默认单据列表跨页合并
	 */
	private boolean noHeaderSpan = true;
	
	/**
	 * 导出时默认导出列表全部数据
	 */
	private boolean defaultExportListAll = true;

	/**
	 * 放大镜返回数据数
	 */
	private int maxReturnData = 10000;

	/**
	 * Leaves the field defaults in place: showZero, noHeaderSpan and defaultExportListAll are
	 * true, and maxReturnData is 10000.
	 */
	public ListUserOption() {
		super();
	}

	/**
	 * The map must not be null, since every option is read from it with get.
	 */
	public ListUserOption(Map<String, Object> listUserOptions){
		this.listUserOptions = listUserOptions;
		// A missing key turns into the text "null", which parses as false. Only "true", in any
		// letter case, gives true.
		this.hideSeq = Boolean.parseBoolean(String.valueOf(listUserOptions.get("ishideseq")));
		this.showEntrySeq = Boolean.parseBoolean(String.valueOf(listUserOptions.get("isshowentryseq")));
		this.mergeRow = Boolean.parseBoolean(String.valueOf(listUserOptions.get("ismergerows")));
		// An absent key keeps the option on. A present key is parsed, so anything but "true" turns
		// it off.
		this.showZero = listUserOptions.get("isshowzero") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("isshowzero")));
		this.gridStriped = Boolean.parseBoolean(String.valueOf(listUserOptions.get("isgridstriped")));
		this.cellSum = Boolean.parseBoolean(String.valueOf(listUserOptions.get("iscellsum")));
		this.noHeaderSpan = listUserOptions.get("noheaderspan") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("noheaderspan")));

		// Example: "200" or "+200" set 200, while "0", "-5", "007" or "abc" keep 10000. A digit
		// string beyond int range passes the pattern but makes parseInt throw.
		if(StringUtils.isNotBlank(listUserOptions.get(MAX_RETURN_DATA)) && IsIntNumber(listUserOptions.get(MAX_RETURN_DATA).toString())){
			this.maxReturnData = Integer.parseInt(listUserOptions.get(MAX_RETURN_DATA).toString());
		}
		
		this.defaultExportListAll = listUserOptions.get("isdefaultexportlistall") == null || Boolean.parseBoolean(String.valueOf(listUserOptions.get("isdefaultexportlistall")));
	}

    /**
     * Compiles the pattern on every call and tests the whole string.
     */
    private boolean match(String reg, String str){
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        boolean dataCheck = matcher.matches();
        return dataCheck;
    }
    //判断是否是正整数
    private  boolean  IsIntNumber(String str){
    	//可选的+号开头，首位为1-9，其后为任意位数字
        String  reg = "^\\+?[1-9][0-9]*$";
        return match(reg,str);
    }

	public void setListUserOptions(Map<String, Object> listUserOptions) {
		this.listUserOptions = listUserOptions;
	}
	
	@SimplePropertyAttribute(name = "CellSum")
	public boolean isCellSum() {
		return cellSum;
	}

	public void setCellSum(boolean cellSum) {
		this.cellSum = cellSum;
	}

	/**
	 * The declared default of true matches both the field initializer and the constructor's
	 * fallback for an absent key.
	 */
	@SimplePropertyAttribute(name = "NoHeaderSpan")
	@DefaultValueAttribute(value = "true")
	public boolean isNoHeaderSpan() {
		return noHeaderSpan;
	}

	public void setNoHeaderSpan(boolean noHeaderSpan) {
		this.noHeaderSpan = noHeaderSpan;
	}

	@SimplePropertyAttribute(name = "GridStriped")
	public boolean isGridStriped(){
		return gridStriped;
	}

	public void setGridStriped(boolean gridStriped){
		this.gridStriped = gridStriped;
	}

	@SimplePropertyAttribute(name = "HideSeq")
	public boolean isHideSeq() {
		return this.hideSeq;
	}

	@SimplePropertyAttribute(name = "ShowEntrySeq")
	public boolean isShowEntrySeq() {
		return this.showEntrySeq;
	}

	@SimplePropertyAttribute(name = "MergeRow")
	public boolean isMergeRow() {
		return this.mergeRow;
	}

	/**
	 * A "ismergerows" entry in params overrides the stored option; true means merge.
	 */
	public boolean isMergeRow(Map<String, Object> params) {
		// Example: params {"ismergerows": "true"} returns true whatever the stored flag is. A key
		// mapped to null parses as false, and a null or keyless map falls back to mergeRow.
		String opKey = "ismergerows";
		if (params == null || !params.containsKey(opKey)) {
    		return this.mergeRow;
    	}
		return Boolean.parseBoolean(String.valueOf(params.get(opKey)));
	}

	@SimplePropertyAttribute(name = "ShowZero")
	@DefaultValueAttribute(value = "true")
	public boolean isShowZero() {
		return this.showZero;
	}

	public void setHideSeq(boolean hideSeq) {
		this.hideSeq = hideSeq;
	}

	public void setShowEntrySeq(boolean showEntrySeq) {
		this.showEntrySeq = showEntrySeq;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}

	@SimplePropertyAttribute(name = "ListUserOptions")
	public Map<String, Object> getListUserOptions() {
		return this.listUserOptions;
	}

	/**
	 * Only positive values come from the map constructor, but the setter accepts any int.
	 */
	@SimplePropertyAttribute(name = "MaxReturnData")
	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}
	
	@SimplePropertyAttribute(name = "DefaultExportListAll")
	@DefaultValueAttribute(value = "true")
	public boolean isDefaultExportListAll(){
		return  defaultExportListAll;
	}
	
	public void setDefaultExportListAll(boolean defaultExportListAll){
		this.defaultExportListAll = defaultExportListAll;
	}
}
