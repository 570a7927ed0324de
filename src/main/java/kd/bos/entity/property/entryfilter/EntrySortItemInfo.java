/*
 * Serializable bean for one sort column of an entry query: a column name, an int sort style,
 * display properties and a real field name. It only stores and returns these values;
 * EntryQueryParam keeps a list of them but does not read them when it builds its filter condition.
 */
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

public class EntrySortItemInfo implements Serializable{
	private static final long serialVersionUID = 5616435619001234593L;
	
	private String sortColumnName;
	private int sortStyle;
	private String[] displayProps;
	private String realFieldName;
	
	public EntrySortItemInfo(){}
	
	/**
	 * displayProps and realFieldName stay null with this constructor.
	 */
	public EntrySortItemInfo(String sortColumnName,int sortStyle)
	{
		this.sortColumnName=sortColumnName;
		this.sortStyle=sortStyle;
	}
	
	public String getSortColumnName() {
		return sortColumnName;
	}
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}
	public int getSortStyle() {
		return sortStyle;
	}
	public void setSortStyle(int sortStyle) {
		this.sortStyle = sortStyle;
	}

	public String[] getDisplayProps() {
		return displayProps;
	}

	public void setDisplayProps(String[] displayProps) {
		this.displayProps = displayProps;
	}

	public String getRealFieldName() {
		return realFieldName;
	}

	public void setRealFieldName(String realFieldName) {
		this.realFieldName = realFieldName;
	}
}
