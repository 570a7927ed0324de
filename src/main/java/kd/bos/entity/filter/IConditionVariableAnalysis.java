package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

/**
 * 对过滤条件里面的条件变量进行分析
 */
@SdkPublic
public interface IConditionVariableAnalysis {

	/**
	 * 解析SimpleFilterRow里的动态条件，转成SimpleFilterRow的condition
	 * @param conditionVariableContext
	 */
	void getVariableFilter(ConditionVariableContext conditionVariableContext);
	
	/**
	 * 解析SimpleFilterRow里的EL表达式的动态条件，转成SimpleFilterRow的condition
	 * @param conditionVariableContext
	 */
	void getScriptFilter(ConditionVariableContext conditionVariableContext);
}
