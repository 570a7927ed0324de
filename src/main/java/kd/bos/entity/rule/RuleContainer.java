/*
 * Collects the rules triggered by data-model events into a shared task queue and runs them as one
 * batch. raise brackets each event with suspend and resume. suspend raises a nesting level and
 * lazily creates the TaskCollection, and the event's handler looks up the dependent rules and maps
 * them to rows as tasks. resume executes the queue only at level 1, so a nested raise just adds
 * tasks, which the outer loop then dequeues. Subclasses supply the rule lookups, the ordering
 * comparison and the model.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.ServiceSvcFactory;

/**
 * 
 * 规则容器基类
 * 定义了挂起和恢复接口。
 * @see suspend
 * @see resume
 *
 */
public abstract class RuleContainer<T extends RuleExecuteContext>
{

	/**
	 * Pending tasks shared by nested raise calls; null outside a suspension and reset after each
	 * outermost resume or failure.
	 */
	private TaskCollection _suspendTasks;
	/**
	 * Depth of suspend calls; each suspend must be matched by one resume, which decrements it in a
	 * finally block.
	 */
	private int _initLevel;
	private static final Log log = LogFactory.getLog(RuleContainer.class);

	/**
	 * Defaults to null, in which case the per-rule logging in execute is skipped and null is
	 * passed to the task mapping.
	 */
	protected IDataModel getModel() {
		 return null;
	 }

	/**
	 * 挂起当前的规则容器，按触发类型将参数记录到任务中，最后恢复执行.
	 */
	public void raise(RaiseEventSource arg,
			final T executeContext) {
		if (arg == null) {
			throw new IllegalArgumentException("arg");
		}
		try {
			// suspend comes first so the finally block's resume always balances it, even when an
			// unsupported event type throws.
			this.suspend();
			TaskCollection taskContext = this._suspendTasks;
			// The source is recorded before dispatch, so ItemRemoved and Reset events, whose
			// handlers add no tasks, still appear among the event sources when other tasks run.
			taskContext.addRaiseEventSource(arg);
			if (arg.getRaiseEventType() == RaiseEventType.FieldChanged) {
				this.onFieldChanged(arg, taskContext);
			} else if (arg.getRaiseEventType() == RaiseEventType.Initialized) {
				this.onInitialized(arg, taskContext);
			} else if ((arg.getRaiseEventType() == RaiseEventType.ItemAdded)
					|| (arg.getRaiseEventType() == RaiseEventType.ItemReset)) {
				this.onItemAddedOrItemReset(arg, taskContext);
			} else if (arg.getRaiseEventType() == RaiseEventType.Reset) {
				this.onReset(arg, taskContext);
			} else if (arg.getRaiseEventType() == RaiseEventType.ItemRemoved) {
				this.onItemRemoved(arg, taskContext);
			} else
			{
				throw new UnsupportedOperationException(arg.getRaiseEventType().toString());
			}
		} finally {
			this.resume(executeContext);
		}

	}

	private void onItemRemoved(RaiseEventSource arg,
			TaskCollection taskContext) {
	}

	private void onReset(RaiseEventSource arg,
			TaskCollection taskContext) {
	}

	protected void onItemAddedOrItemReset(RaiseEventSource arg,
			TaskCollection taskContext) {
		// Gathers the rules that depend on the event's entity type, its child entities and its
		// fields, then passes the rows through rebuildRowDataEntities so subclasses can reshape
		// them before mapping.
		List<AbstractRule> rules = new ArrayList<AbstractRule>();
		List<AbstractRule> entityRules = this.getEntityDependencyRules(arg.getDataEntityType(), arg.getRaiseEventType());
		if (entityRules != null) {
			rules.addAll(entityRules);
		}
		List<AbstractRule> childEntityRules = this.getChildEntityDependencyRules(
				arg.getDataEntityType(), arg.getRaiseEventType());
		if (childEntityRules != null) {
			rules.addAll(childEntityRules);
		}
		
		List<AbstractRule> fieldRules = this.getFieldDependencyRulesByEntityType(arg.getDataEntityType(), arg.getRaiseEventType());
		if (fieldRules.size() != 0) {
			rules.addAll(fieldRules);
		}
		
		List<RowDataEntity> eventDataEntities = this.rebuildRowDataEntities(arg.getRaiseEventType(), rules, 
				arg.getDataEntityType(), arg.getDataEntities());
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(this.getModel(), arg.getRaiseEventType(), 
				rules, arg.getDataEntityType(), eventDataEntities));
	}

	protected void onInitialized(RaiseEventSource arg,
			TaskCollection taskContext) {
		// Only the first row whose type is a main or entry type decides which entity rules are
		// added: a main type uses the event's entity type, an entry type uses that row's own type.
		List<AbstractRule> rules = new ArrayList<AbstractRule>();
		for (RowDataEntity row : arg.getDataEntities()) {
			if (row.getDataEntity().getDataEntityType() instanceof MainEntityType) {
				List<AbstractRule> entryRules = this.getEntityDependencyRules(arg.getDataEntityType(), arg.getRaiseEventType());
				if (entryRules != null) {
					rules.addAll(entryRules);
				}
				break;
			} else if (row.getDataEntity().getDataEntityType() instanceof EntryType) {
				List<AbstractRule> entryRules = this.getEntityDependencyRules(
						row.getDataEntity().getDataEntityType(), arg.getRaiseEventType());
				if (entryRules != null) {
					rules.addAll(entryRules);
				}
				break;
			}
		}

		List<AbstractRule> fieldRules = this.getFieldDependencyRulesByEntityType(arg.getDataEntityType(),
				arg.getRaiseEventType());
		if (fieldRules.size() != 0) {
			rules.addAll(fieldRules);
		}
		// The event rows are copied unchanged here, without going through rebuildRowDataEntities.
		List<RowDataEntity> eventDataEntities = new ArrayList<RowDataEntity>();
		eventDataEntities.addAll(arg.getDataEntities());
		
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(this.getModel(), arg.getRaiseEventType(), 
				rules, arg.getDataEntityType(), eventDataEntities));
	}

	protected void onFieldChanged(RaiseEventSource arg,
			TaskCollection taskContext) {
		if (arg.getProperty() == null) {
			throw new IllegalArgumentException("arg.getProperty is null");
		}

		if (arg.getDataEntities() == null) {
			throw new IllegalArgumentException("arg.DataEntity is null");
		}
		List<AbstractRule> rules = new ArrayList<AbstractRule>();
		List<AbstractRule> fieldRule = this.getFieldDependencyRules(arg.getProperty(), arg.getRaiseEventType());
		rules.addAll(fieldRule);

		// A change with no dependent rules adds no tasks, but raise has still recorded its source.
		if (rules.size() == 0) {
			return;
		}

		// The changed property's parent type is used as the event table, so rows are mapped
		// against the entity that owns the field.
		List<RowDataEntity> eventDataEntities = this.rebuildRowDataEntities(arg.getRaiseEventType(), rules, 
				arg.getProperty().getParent(), arg.getDataEntities());
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(this.getModel(), arg.getRaiseEventType(),
				rules, arg.getProperty().getParent(), eventDataEntities));
	}

	// region Rules Find Methods
	
	protected abstract List<AbstractRule> getFieldDependencyRules(IDataEntityProperty property,
			RaiseEventType raiseEventType);

	// 按实体类型查找字段依赖的规则
	protected abstract List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entityType,
			RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getEntityDependencyRules(IDataEntityType entity,
			RaiseEventType raiseEventType);

	/**
	 * 查找指定实体子项集合的依赖规则
	 */
	protected List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity,
			RaiseEventType raiseEventType) {
		return new ArrayList<AbstractRule>();
	}

	// endregion

	/**
	 * 将RaiseEventSource中的RowDataEntity集合按照rules依赖重新构建
	 * @param raiseEventType 触发类型
	 * @param rules 规则列表
	 * @param eventTable 当前触发实体类型
	 * @param eventDataEntities 构建的RowDataEntity集合
	 */
	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules, IDataEntityType eventTable, List<RowDataEntity> eventDataEntities) {
		// The default returns a new list holding the same rows, so later changes to the list leave
		// the event's list untouched.
		List<RowDataEntity> dataEntities = new ArrayList<RowDataEntity>();
		dataEntities.addAll(eventDataEntities);
		return dataEntities;
	}

	/**
	 * 继续执行挂起的规则，仅在最外层挂起时执行
	 */
	public void resume(final T executeContext) {
		try {
			// A nested resume, above level 1, only decrements the level, so tasks keep
			// accumulating for the outermost call.
			if ((this._initLevel == 1) && (this._suspendTasks != null)) {
				// 避免执行空的咨询规则
				if (this._suspendTasks.size() > 0) {
					executeContext._raiseEventSources = this._suspendTasks.getRaiseEventSources();
					executeContext._raiseEventTypeFlag= this.getRaiseEventTypeFlag(executeContext._raiseEventSources);
					this.execute(executeContext, this._suspendTasks);
				}
				// After running, or when the queue was empty, the sources and queue are dropped,
				// so the next outermost raise starts with a new TaskCollection.
				executeContext._raiseEventSources = null;
				this._suspendTasks.clear();
				this._suspendTasks = null;
			}
		} catch (KDBizException bizexp) {
			// On failure the pending tasks are discarded before rethrowing, so a later raise does
			// not rerun them; the level is still decremented in finally.
			doFailRecoder(executeContext, bizexp);
			throw bizexp;
		} catch (Exception exp) {
			doFailRecoder(executeContext, exp);
			throw exp;
		} finally {
			this._initLevel--;
		}
	}

	private void doFailRecoder(final T executeContext, Exception exp) {
		if (executeContext != null) {
			executeContext._raiseEventSources = null;
		}
		if (this._suspendTasks != null) {
			this._suspendTasks.clear();
			this._suspendTasks = null;
		}
	}

	private RaiseEventType getRaiseEventTypeFlag(List<RaiseEventSource> args) {
		// ORs each source's type value into one flag and converts it with forValue; a null or
		// empty list yields forValue(0).
		int eventType = 0;
		if (args != null) {
			for (RaiseEventSource eventSource : args) {
				eventType |= eventSource.getRaiseEventType().getValue();
			}
		}
		return RaiseEventType.forValue(eventType);
	}

	private void execute(T executeContext, TaskCollection tasks) {
		// dequeue fills the holder with the next task and returns false once the queue is empty;
		// tasks added by nested raise calls while a rule runs are picked up by this same loop.
		RefObject<RuleDataEntities> task = new RefObject<RuleDataEntities>(null);
		while (tasks.dequeue(task)) {
			if (task.argvalue.DataEntities != null) {
				executeContext._dataEntities = task.argvalue.DataEntities;
				// KR rules are appended to a "kRules" list in the context object, with the map and
				// list created on first use, and are still executed below like any other rule.
				if (task.argvalue.Rule instanceof KR) {
					KR kr = (KR)task.argvalue.Rule;
					Map<String,Object> contextObj = executeContext.getContextObj();
					if(contextObj == null){
						contextObj = new HashMap<>(16);
						executeContext.setContextObj(contextObj);
					}
					List<KR> kRules = (List<KR>)contextObj.get("kRules");
					if(kRules == null){
						kRules = new ArrayList<>(10);
						contextObj.put("kRules", kRules);
					}
					kRules.add(kr);
				}
				if (task.argvalue.Rule instanceof BR) {
					// The rule is logged only when the form's bill parameter object has a
					// printrulelog property and it is true.
					IParameterReaderService service = ServiceSvcFactory.getService(IParameterReaderService.class);
					IDataModel model = getModel();
					if (model != null && service != null) {
						BR rule = (BR)task.argvalue.Rule;
						MainEntityType entityType = model.getDataEntityType();
						if (entityType != null) {
							String formId = entityType.getName();
							DynamicObject billParamObj = service.getBillParameter(formId);
							if (billParamObj != null
									&& billParamObj.getDataEntityType().getProperties().containsKey("printrulelog")) {
								boolean isPrintRuleLog = billParamObj.getBoolean("printrulelog");
								if (isPrintRuleLog) {
									log.info(
											"单据编码：{} 规则描述：{} 前置条件规则：{} 条件成立时执行的规则动作集合：{} 条件不成立时执行的规则动作集合：{}",
											formId, rule.getDescription(), rule.getPreCondition(), rule.getTrueActions(),
											rule.getFalseActions());
								}
							}
						}
					}
				}
				task.argvalue.Rule.execute(executeContext);
				// Rows are cleared after each rule so the next task cannot see the previous rule's
				// rows.
				executeContext._dataEntities = null;
			}
		}
	}
	
	private String buildErrContext(T executeContext) {
		return null;
	}

	/**
	 * 挂起执行后继规则，记录挂起层级。
	 */
	public void suspend() {
		this.suspend(0L);
	}

	public void suspend(long dataSize) {
		this._initLevel++;
		this.setMaxTaskCount(dataSize);
	}
	
	public void setMaxTaskCount(long dataSize) {
		if (this._suspendTasks == null) {
			this._suspendTasks = new TaskCollection(getRuleComparison());
		}
		// The limit becomes dataSize times 100 only when that exceeds the current limit, so it
		// never shrinks; for example, dataSize 50 gives 5000 unless the limit is already higher.
		int constant = 100;
		if (Long.compare(dataSize * constant, this._suspendTasks.get_maxTaskCount()) > 0) {
			this._suspendTasks.set_maxTaskCount(dataSize * constant);
		}
	}
	
	protected abstract IRuleCompariseon getRuleComparison();

}
