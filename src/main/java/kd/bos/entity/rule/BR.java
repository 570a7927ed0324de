/*
 * Runs a business rule against a batch of rows. Inside a trace span it evaluates the precondition
 * once for each distinct data entity and splits the rows into a true group and a false group. For
 * each non-empty group it swaps that group into the execution context and runs the matching
 * actions in order. Actions are made from their configuration maps through the class name in each
 * map, on first need, and then reused by this rule instance. While actions run, currActions and
 * currAction hold the configuration of the running action so that its trace span can be tagged
 * with it.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;

public class BR extends AbstractRule {
	
	private static final String TRACE_TYPE_RULE = "formrule";
	
	/**
	 * Built lazily by buildTrueActionRuns and kept for later executions. Changing the action lists
	 * afterwards does not rebuild them.
	 */
	protected List<RuleAction<RuleExecuteContext>> trueActionRuns;
	protected List<RuleAction<RuleExecuteContext>> falseActionRuns;
	
	private String ruleType;
	private Map<String, Object> extProps;
	
	@Override
	public void execute(RuleExecuteContext executeContext) {
		
		try(EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_RULE, "BR.execute")){
			
			if(span.isRealtime()) {
				span.addTag("desc", this.getDescription());
				span.addTag("preCondition", this.getPreCondition());
			}
			// The context must be a BRExecuteContext, since the row grouping and model access
			// below use its fields.
			BRExecuteContext eContext = (BRExecuteContext)executeContext;
			RowDataModel rowModel = new RowDataModel(this.getSource(), eContext.getModel());
			ExpressionParameter parameter = new ExpressionParameter(this.getPreCondition(), rowModel);
			Set<DynamicObject> dataEntities = new HashSet<DynamicObject>(32);
			List<RowDataEntity> trueDataEntities = new ArrayList<>(20);
			List<RowDataEntity> falseDataEntities = new ArrayList<>(20);
			for(RowDataEntity dataEntity : eContext.getDataEntities()) {
				
				// Rows that share the same data entity are evaluated once. The first row for each
				// entity decides its group, and the later rows are dropped.
				if(dataEntities.contains(dataEntity.getDataEntity())) {
					continue;
				}

				dataEntities.add(dataEntity.getDataEntity());
				parameter.setActiveRow(dataEntity.getDataEntity());
				parameter.setRowIndex(dataEntity.getRowIndex());
				if(this.executePreCondition(parameter)) {
					trueDataEntities.add(dataEntity);
				} else {
					falseDataEntities.add(dataEntity);
				}
			}
			if(!trueDataEntities.isEmpty()) {
				// Narrows the context's rows to the true group so the true actions see only the
				// rows that passed. The false branch then replaces the rows with its own group.
				eContext._dataEntities = trueDataEntities;	
				// Set so that executeActions can pair each runnable action with its configuration
				// by index for trace tags, and cleared afterwards.
				currActions=this.getTrueActions();
				buildTrueActionRuns();
				this.executeActions(eContext,trueActionRuns);
				currActions=null;
			}
			if(!falseDataEntities.isEmpty()) {
				eContext._dataEntities = falseDataEntities;
				currActions=this.getFalseActions();
				buildFalseActionRuns();
				this.executeActions(eContext,falseActionRuns);
				currActions=null;
			}
		}
	}
	
	/**
	 * A null result counts as false. If the evaluator throws, expValue is still null, and the
	 * error uses the precondition-run code. If the result is not a Boolean, the cast fails after
	 * expValue was set, and the error uses the not-Boolean code. In both cases the message lists
	 * the condition, the result if there is one, the rule description and the cause.
	 */
	private boolean executePreCondition(ExpressionParameter parameter) {
		Object expValue = null;
		try{
			expValue = CalcExprParser.getExpressionValue(parameter);
			if(expValue == null) {
				return false;
			}
			return (Boolean)expValue;
		}catch(RuntimeException exp){
			
			StringBuilder sb = new StringBuilder();
			if(expValue==null) {
				sb.append(ResManager.loadKDString("规则前置条件执行出错","BR_03","bos-entity-metadata"))
					.append(System.lineSeparator());
			} else {
				sb.append(ResManager.loadKDString("规则前置条件结果不是Boolean值","BR_04","bos-entity-metadata"))
					.append(System.lineSeparator());
			}
			sb.append(ResManager.loadKDString("条件：","BR_06","bos-entity-metadata")).append(parameter.getExpression()).append(System.lineSeparator());
			if(expValue!=null) {
				sb.append(ResManager.loadKDString("结果：","BR_07","bos-entity-metadata")).append(expValue).append(System.lineSeparator());
			} 
			
			addBRDescErrMsg(sb);
			addCauseErrMsg(sb,exp);
			
			throw new KDBizException(exp,expValue==null?BRErrorCode.ERROR_PRECONDITION_RUN:BRErrorCode.ERROR_PRECONDITION_RESULT_NOT_BOOL,sb.toString());
		}
	}
	
	private List<Map<String, Object>> currActions=null;
	private Map<String, Object> currAction=null;
	
	protected void executeActions(BRExecuteContext executeContext, List<RuleAction<RuleExecuteContext>> actions) {
		int index=0;
		for (RuleAction<RuleExecuteContext> action : actions) {
			// Pairs the action at position index with the configuration at the same position. When
			// currActions is null or shorter, the trace gets null as its parameter.
			currAction=currActions!=null && currActions.size()>index?currActions.get(index):null;
			executeAction(executeContext, action);
			currAction=null;
			index++;
		}
		
	}
	
	protected void executeAction(BRExecuteContext executeContext,RuleAction<RuleExecuteContext> action) {
		
	    // 执行单条规则的Action
		try(EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_RULE, action.getClass().getSimpleName() + ".execute")){
			if(span.isRealtime()) {
				span.addTag("action", action.toString());
				span.addLocaleTag("param", currAction);
			}
			action.execute(executeContext);
		}
	}
	
	protected void buildTrueActionRuns() {
		
		// Built only when not yet cached, with one runnable per configuration map, in the same
		// order.
		if(trueActionRuns == null) {
			trueActionRuns = new ArrayList<>(20);
			for(Map<String, Object> action : this.getTrueActions()) {
				RuleAction<RuleExecuteContext> actionRun = createAction(action);
				trueActionRuns.add(actionRun);
			}
		}
	}
	
	protected void buildFalseActionRuns() {
		
		if(falseActionRuns == null) {
			falseActionRuns = new ArrayList<>(20);
			for(Map<String, Object> action : this.getFalseActions()) {
				RuleAction<RuleExecuteContext> actionRun = createAction(action);
				falseActionRuns.add(actionRun);
			}
		}
	}
	
	/**
	 * The "class" entry names the action type, which TypesContainer instantiates. The whole map is
	 * then handed to the action as its parameter.
	 */
	private RuleAction<RuleExecuteContext> createAction(Map<String, Object> action) {
		
		String className = (String)action.get("class");
		@SuppressWarnings("unchecked")
		RuleAction<RuleExecuteContext> act = (RuleAction<RuleExecuteContext>) TypesContainer.createInstance(className);
		act.setParameter(action);
		return act;
	}
	
	@SimplePropertyAttribute(name="RuleType")
	public String getRuleType() {
		return ruleType;
	}
	
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	
	@SimplePropertyAttribute(name="ExtProps")
	public Map<String, Object> getExtProps() {
		return extProps;
	}




	public void setExtProps(Map<String, Object> extProps) {
		this.extProps = extProps;
	}

	private void addBRDescErrMsg(StringBuilder sb) {
		sb.append(ResManager.loadKDString("所属规则：","BR_09","bos-entity-metadata"))
				.append(this.getDescription()).append(System.lineSeparator());
	}
	
	/**
	 * Uses the exception's class name when it has no message, so the cause line is never left
	 * empty.
	 */
	private void addCauseErrMsg(StringBuilder sb,RuntimeException exp) {
		sb.append(ResManager.loadKDString("错误原因：","BR_01","bos-entity-metadata"));
		String msg = exp.getMessage();
		if(msg!=null) {
			sb.append(msg);
		} else {
			sb.append(exp.getClass().getName());
		}
	}
}
