/*
 * Dispatches data model events to two listener groups: IDataModelListener for data creation,
 * loading, copying, entity type and import, and IDataModelChangeListener for property, row and
 * entry changes. Each fire method wraps one listener call in a lambda and hands it to an invoke
 * helper. The helper walks the listeners in registration order and calls isNotOverride to ask the
 * plugin manager whether that listener may run. Register the plugin manager and listeners before
 * firing; with no plugin manager every listener runs. Every listener call gets a trace span,
 * though import and loadData calls get one only when tracing is realtime.
 */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.plugin.manager.EventMethod;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.plugin.manager.IPluginManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 数据模型事件代理
 * 
 */
public class ModelEventProxy {

	private static Log logger = LogFactory.getLog(ModelEventProxy.class);

	/**
	 * Trace category for spans around plugin calls; import events use their own category instead.
	 */
	private static final String PLUGIN = "plugin";

	/**
	 * 模型事件监听列表
	 */
	protected List<IDataModelListener> modelListeners = new ArrayList<>();

	/**
	 * A set keeps registration order and ignores a listener that is already present.
	 * modelListeners is a list, so adding the same data model listener twice makes it run twice.
	 */
	protected LinkedHashSet<IDataModelChangeListener> modelChangeListeners = new LinkedHashSet<>();

	/**
	 * Null until addPluginManager is called; while it is null, isNotOverride lets every listener
	 * run.
	 */
	private IPluginManager pluginManager;

	/**
	 * Passes no condition event, so the plugin manager decides by method name, parameter types and
	 * class alone.
	 */
	private boolean isNotOverride(Class<?> pluginClass, String methodName, Class<?>... parameterTypes) {
		return this.isNotOverride(pluginClass, methodName, null, parameterTypes);
	}

	/**
	 * Returns true when the listener's method may run. The EventMethod combines the method name,
	 * the parameter types and, when given, the event used as condition. A refusal is logged as a
	 * warning with the class, the method and the event's condition variables.
	 */
	private boolean isNotOverride(Class<?> pluginClass, String methodName, IConditionEvent conditionEvent,
			Class<?>... parameterTypes) {
		EventMethod eventMethod = EventMethod.create(methodName, conditionEvent, parameterTypes);
		if (Objects.isNull(this.pluginManager)) {
			return true;
		}
		boolean isNotOverride = this.pluginManager.isNotOverride(eventMethod, pluginClass);
		if (!isNotOverride) {
			logger.warn(pluginClass.getName() + "." + methodName + "禁用执行"
					+ (conditionEvent != null ? "，参数条件：" + conditionEvent.getVarMap() : ""));
		}
		return isNotOverride;
	}

	/**
	 * Only filters and calls; each fire method that uses this opens its own trace span inside the
	 * consumer.
	 */
	private void invokeModelListenerMethod(Consumer<IDataModelListener> consumer, String methodName,
			Class<?>... parameterTypes) {
		for (IDataModelListener l : this.modelListeners) {
			if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
				consumer.accept(l);
			}
		}
	}

	/**
	 * Like invokeModelListenerMethod, but opens a span in the import category only when tracing is
	 * realtime. The finally block closes the span even if the listener throws.
	 */
	private void invokeModelImportListenerMethod(Consumer<IDataModelListener> consumer, String methodName, Class<?>... parameterTypes) {
		for (IDataModelListener l : this.modelListeners) {
			if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
				EntityTraceSpan span = null;
				try {
					if (EntityTracer.isRealtime()) {
						span = EntityTracer.create("importplugin", l.getClass().getName() + "." + methodName);
					}
					consumer.accept(l);
				} finally {
					if (span != null) {
						span.close();
					}
				}
			}
		}
	}
	
	/**
	 * Always opens a span per listener. Nothing is caught here, so an exception from one listener
	 * closes its span and skips the listeners after it.
	 */
	private void invokeModelChangeListenerMethod(Consumer<IDataModelChangeListener> consumer, String methodName,
			Class<?>... parameterTypes) {
		for (IDataModelChangeListener l : this.modelChangeListeners) {
			if (isNotOverride(l.getClass(), methodName, parameterTypes)) {
				try (EntityTraceSpan span = EntityTracer.create(PLUGIN, l.getClass().getName() + "." + methodName)) {
					consumer.accept(l);
				}
			}
		}
	}

	/**
	 * Passes the event as the condition, so the plugin manager can enable or disable a listener by
	 * the event's variable values, such as an entry name.
	 */
	private void invokeModelChangeListenerMethod(Consumer<IDataModelChangeListener> consumer, String methodName,
			IConditionEvent conditionEvent, Class<?>... parameterTypes) {
		for (IDataModelChangeListener pl : this.modelChangeListeners) {
			if (isNotOverride(pl.getClass(), methodName, conditionEvent, parameterTypes)) {
				try (EntityTraceSpan span = EntityTracer.create(PLUGIN, pl.getClass().getName() + "." + methodName)) {
					consumer.accept(pl);
				}
			}
		}
	}

	/**
	 * Replaces any earlier manager, since only one is held.
	 */
	public void addPluginManager(IPluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	public void addDataModelListener(IDataModelListener l) {
		this.modelListeners.add(l);
	}

	public void addDataModelChangeListener(IDataModelChangeListener l) {
		this.modelChangeListeners.add(l);
	}

	  public void fireAfterCreateNewData(EventObject e) {
	    invokeModelListenerMethod(modelListener -> {
	        // The span carries the APM link hint, as the spans for loadData, createNewData and
	        // afterCopyData also do.
	        try (EntityTraceSpan span = EntityTracer.create(PLUGIN, modelListener.getClass().getName() + ".afterCreateNewData", EntityTraceHint.getHintLinkAPM())) {
		          modelListener.afterCreateNewData(e);
		        }
	      }, "afterCreateNewData", EventObject.class);
	  }

	  public void fireInitImportData(InitImportDataEventArgs e) {
		  invokeModelImportListenerMethod(modelListener -> {
				  modelListener.initImportData(e);
		  }, "initImportData", InitImportDataEventArgs.class);
	  }

	  public void fireBeforeImportData(BeforeImportDataEventArgs e) {
		  invokeModelImportListenerMethod(modelListener -> {
			  modelListener.beforeImportData(e);
		  }, "beforeImportData", BeforeImportDataEventArgs.class);
	  }

	  public void fireQueryImportBasedata(QueryImportBasedataEventArgs e) {
		  invokeModelImportListenerMethod(modelListener -> {
			  modelListener.queryImportBasedata(e);
		  }, "queryImportBasedata", QueryImportBasedataEventArgs.class);
	  }

	  public void fireBeforeImportEntry(BeforeImportEntryEventArgs e) {
		  invokeModelImportListenerMethod(modelListener -> {
			  modelListener.beforeImportEntry(e);
		  }, "beforeImportEntry", BeforeImportEntryEventArgs.class);
	  }

	  public void fireAfterImportData(ImportDataEventArgs e) {
		  invokeModelImportListenerMethod(modelListener -> {
			  modelListener.afterImportData(e);
		  }, "afterImportData", ImportDataEventArgs.class);
	  }

	public void fireLoadData(LoadDataEventArgs e) {
		invokeModelListenerMethod(modelListener -> {
			EntityTraceSpan span = null;
			try {
				// Unlike createNewData, this span is opened only when tracing is realtime.
				if (EntityTracer.isRealtime()) {
					span = EntityTracer.create(PLUGIN, modelListener.getClass().getName() + ".loadData",
							EntityTraceHint.getHintLinkAPM());
				}
				modelListener.loadData(e);
			} finally {
				if (span != null) {
					span.close();
				}
			}
		}, "loadData", LoadDataEventArgs.class);
	}

	public void fireCreateNewData(BizDataEventArgs e) {
		invokeModelListenerMethod(modelListener -> {
			try (EntityTraceSpan span = EntityTracer.create(PLUGIN,
					modelListener.getClass().getName() + ".createNewData",
					EntityTraceHint.getHintLinkAPM())) {
				modelListener.createNewData(e);
			}
		}, "createNewData", BizDataEventArgs.class);
	}

	public void fireAfterCopyeData(EventObject e) {
		invokeModelListenerMethod(modelListener -> {
			try (EntityTraceSpan span = EntityTracer.create(PLUGIN,
					modelListener.getClass().getName() + ".afterCopyData",
					EntityTraceHint.getHintLinkAPM())) {
				modelListener.afterCopyData(e);
			}
		}, "afterCopyData", EventObject.class);
	}

	/**
	 * No condition event is passed to this before-change check, unlike propertyChanged.
	 */
	public void fireBeforePopertyChanged(PropertyChangedArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforePropertyChanged(e),
				"beforePropertyChanged", PropertyChangedArgs.class);
	}

	public void firePopertyChanged(PropertyChangedArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> {
			// A batch-capable listener gets the whole change set in one call. The override check
			// above still uses the original multi-row event.
			if(modelChangeListener.isSupportBatchPropChanged()){
				modelChangeListener.propertyChanged(e);
			}else {
				// 拆分同时修改多行的changeSet为单行修改的操作
				for(ChangeData changeData : e.getChangeSet()){
					// A change set of three rows becomes three calls, each with new args holding
					// the same property and one ChangeData. With an empty change set, such a
					// listener is not called at all.
					PropertyChangedArgs singleArg = new PropertyChangedArgs(e.getProperty(), new ChangeData[] { changeData });
					modelChangeListener.propertyChanged(singleArg);
				}
			}
		}, "propertyChanged", e, PropertyChangedArgs.class);
	}

	public void fireInitPopertyChanged(PropertyChangedArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> {
			if(modelChangeListener.isSupportBatchPropChanged()){
				modelChangeListener.initPropertyChanged(e);
			}else {
				// Same split as in firePopertyChanged, applied to the init variant.
				for(ChangeData changeData : e.getChangeSet()){
					PropertyChangedArgs singleArg = new PropertyChangedArgs(e.getProperty(), new ChangeData[] { changeData });
					modelChangeListener.initPropertyChanged(singleArg);
				}
			}
		}, "initPropertyChanged", e, PropertyChangedArgs.class);
	}

	/**
	 * beforeAddRow passes no condition while afterAddRow does, so only the after event can be
	 * filtered by its variables.
	 */
	public void fireBeforeAddRow(BeforeAddRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeAddRow(e), "beforeAddRow",
				BeforeAddRowEventArgs.class);
	}

	public void fireAfterAddRow(AfterAddRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterAddRow(e), "afterAddRow", e,
				AfterAddRowEventArgs.class);
	}

	public void fireBeforeDeleteRow(BeforeDeleteRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeDeleteRow(e),
				"beforeDeleteRow", e, BeforeDeleteRowEventArgs.class);
	}

	public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterDeleteRow(e), "afterDeleteRow",
				e, AfterDeleteRowEventArgs.class);
	}

	public void fireBeforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeDeleteEntry(e),
				"beforeDeleteEntry", e, BeforeDeleteEntryEventArgs.class);
	}

	public void fireAfterDeleteEntry(AfterDeleteEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterDeleteEntry(e),
				"afterDeleteEntry", e, AfterDeleteEntryEventArgs.class);
	}

	public void fireAfterMoveEntryUp(AfterMoveEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterMoveEntryUp(e),
				"afterMoveEntryUp", e, AfterMoveEntryEventArgs.class);
	}

	public void fireAfterMoveEntryDown(AfterMoveEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterMoveEntryDown(e),
				"afterMoveEntryDown", e, AfterMoveEntryEventArgs.class);
	}

	/**
	 * Both together-move events pass themselves as the condition, using the entry name from their
	 * var map.
	 */
	public void fireAfterTogetherMoveEntryRow(AfterTogetherMoveEntryRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterTogetherMoveEntryRow(e),
				"afterTogetherMoveEntryRow", e, AfterTogetherMoveEntryRowEventArgs.class);
	}

	public void fireBeforeTogetherMoveEntryRow(BeforeTogetherMoveEntryRowEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeTogetherMoveEntryRow(e),
				"beforeTogetherMoveEntryRow", e, BeforeTogetherMoveEntryRowEventArgs.class);
	}

	public void fireGetEntityType(GetEntityTypeEventArgs e) {
		invokeModelListenerMethod(dataModelListener -> {
			try(EntityTraceSpan span = EntityTracer.create(PLUGIN, dataModelListener.getClass().getName() + ".getEntityType")){
				dataModelListener.getEntityType(e);
			}
		}, "getEntityType", GetEntityTypeEventArgs.class);

	}

	/**
	 * Calls beforeSetItemValue on each change listener, with no condition event.
	 */
	public void fireBeforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeSetItemValue(e),
				"beforeSetItemValue", BeforeSetItemValueEventArgs.class);
	}
	
	/**
	 * Top and bottom moves reuse AfterMoveEntryEventArgs but, unlike the up and down moves, pass
	 * no condition.
	 */
	public void fireAfterSetEntryTop(AfterMoveEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterSetEntryTop(e),
				"afterSetEntryTop", AfterMoveEntryEventArgs.class);
	}
	
	public void fireAfterSetEntryBottom(AfterMoveEntryEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.afterSetEntryBottom(e),
				"afterSetEntryBottom", AfterMoveEntryEventArgs.class);
	}

	public void fireBeforeBatchFillEntry(BeforeBatchFillEntryArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.beforeBatchFillEntry(e),
				"beforeBatchFillEntry", BeforeBatchFillEntryArgs.class);
	}

	/**
	 * Passes no condition. Every enabled listener receives the same TotalEntriesEventArgs, so
	 * changes one listener makes to it are seen by the next.
	 */
	public void fireTotalEntries(TotalEntriesEventArgs e) {
		invokeModelChangeListenerMethod(modelChangeListener -> modelChangeListener.totalEntriesByCondition(e),
				"totalEntriesByCondition", TotalEntriesEventArgs.class);
	}
}
