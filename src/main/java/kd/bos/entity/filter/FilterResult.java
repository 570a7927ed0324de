/*
 * Holds the result of building a filter: a two-part text group, one combined QFilter and an extra
 * QFilter list. combineResult merges two results into a new one and marks that one non-empty.
 * Every new instance starts out empty, with no brackets and no logic operator.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterResult {
	/**
	 * The default two-slot array is replaced by the caller's array in every constructor.
	 */
	private String[] filterGroup = new String[2];
	private QFilter qFilter;
	private List<QFilter> qFilters;
	private LogicOperate logicOperate;
	private int countOfBracket = 0;
	/**
	 * Only setEmpty changes this flag; combineResult uses it to mark its result non-empty.
	 */
	private boolean isEmpty = true;

	public FilterResult(final String[] filterGroup, final List<QFilter> qFilters) {
		this.filterGroup = filterGroup;
		this.qFilters = qFilters;
	}

	public FilterResult(final String[] filterGroup, final QFilter qFilter) {
		this.filterGroup = filterGroup;
		this.qFilter = qFilter;
	}

	public FilterResult(final String[] filterGroup, final QFilter qFilter, final List<QFilter> qFilters) {
		this.filterGroup = filterGroup;
		this.qFilter = qFilter;
		this.qFilters = qFilters;

	}

	boolean isEmpty() {
		return isEmpty;
	}

	boolean isNotEmpty() {
		return !isEmpty;
	}

	void setEmpty(final boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	@SdkInternal
	public void setLogicOperate(final LogicOperate logicOperate) {
		this.logicOperate = logicOperate;
	}

	public LogicOperate getLogicOperate() {
		return this.logicOperate;
	}

	public String[] getFilterGroup() {
		return this.filterGroup;
	}

	public QFilter getQFilter() {
		return this.qFilter;
	}

	public List<QFilter> getQFilters() {
		return this.qFilters;
	}

	int getCountOfBracket() {
		return this.countOfBracket;
	}

	void setCountOfBracket(final int countOfBracket) {
		this.countOfBracket = countOfBracket;
	}

	@SdkInternal
	public FilterResult combineResult(final FilterResult filterResult, final LogicOperate joinOperate) {
		// A fresh list is built so that neither input's qFilters list is changed.
		final List<QFilter> myQFilters = new ArrayList<>();
		if (this.qFilters != null) {
			myQFilters.addAll(this.qFilters);
		}
		String[] strSql = { "", "" };
		// The other result's text comes first and each part ends with a space: other ["a","x"]
		// with this ["b","y"] gives "a b " and "x y ".
		strSql[0] = String.format("%s %s ", filterResult.getFilterGroup()[0], this.filterGroup[0]);
		strSql[1] = String.format("%s %s ", filterResult.getFilterGroup()[1], this.filterGroup[1]);
		// A null joinOperate falls back to AND.
		final QFilter myQFilter = FilterUtil.combineFilter(this.qFilter, filterResult.getQFilter(),
				(joinOperate == null) ? LogicOperate.AND : joinOperate);

		if (filterResult.getQFilters() != null) {
			myQFilters.addAll(filterResult.getQFilters());
		}
		// The bracket count and logic operator are not carried over, so the result has 0 and null
		// for them.
		final FilterResult filterResult2 = new FilterResult(strSql, myQFilter, myQFilters);
		filterResult2.setEmpty(false);
		return filterResult2;
	}
}
