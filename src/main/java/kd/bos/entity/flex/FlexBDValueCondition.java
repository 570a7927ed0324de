/*
 * Holds a localized description, an optional filter condition and an optional hand-written
 * expression for a flex basedata value. buildFullFormula turns them into one filter string: the
 * condition's rows are rendered by FilterBuilder, and the first script it returns is then joined
 * with the expression through joinFilter.
 */
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.service.TimeService;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexBDValueCondition {
	LocaleString description;//条件描述
	FilterCondition filterCondition;//过滤条件
	/**
	 * Expressions are needed for exclusion logic that uses "<>", which a filter condition alone is
	 * not used to express here.
	 */
	String expression; //表达式，exclude功能的情况下存在"<>"这样的符号，客户只能写表达式。如果写了表达式跟过滤条件，使用and连接起来。
	
	/**
	 * @return 过滤条件
	 */
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}
	
	/**
	 * @param filterCondition 过滤条件
	 */
	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}
	
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
	
	/**
	 * 构造完整的过滤条件，针对exclude的时候因为一般是条件过滤没有表达式的情况，但是有些添加exclude逻辑的时候因为有排除关键字，表达式里会有排除的关键字
	 */
	public String buildFullFormula(MainEntityType mainType) {
		String gridFormula = "";
		String handFormula = "";
		handFormula = getExpression();
		// Only a condition with at least one row is rendered; otherwise gridFormula stays "" and
		// joinFilter returns the expression as it is, which is null if none was set.
		if (filterCondition != null && filterCondition.getFilterRow().size() > 0) {
			FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
			filterBuilder.setTimeService(new TimeService());
			String[] filterScripts = filterBuilder.buildFilterScript();
			gridFormula = filterScripts[0];}
		
		String fullFormula = joinFilter(gridFormula, handFormula);
		return fullFormula;
	}
	
	/**
	 * Either blank side yields the other unchanged. With both present, "a=1" and "b<>2" become
	 * "(a=1) and (b<>2)", and the brackets keep an "or" inside either part from spreading across
	 * the "and".
	 */
	private String joinFilter(String filter1, String filter2) {
		if (StringUtils.isBlank(filter1)) {
			return filter2;
		}
		if (StringUtils.isBlank(filter2)) {
			return filter1;
		}
		return String.format("(%s) and (%s)", filter1, filter2);
	}
}
