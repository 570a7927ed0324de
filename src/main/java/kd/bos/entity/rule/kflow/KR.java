/*
 * Runs configured flows as rules. execute reads a list of KR rules from the context under the key
 * kRules. For each rule it builds arguments from the context view and the first raising event,
 * then starts the flow through the flow service by its reference id. A per-thread set of keys
 * keeps the same flow from starting twice while the outermost execute call on that thread is
 * active; for field-change events the key also includes the field. Failed results and runtime
 * errors are rethrown as RuntimeExceptions that carry the flow number looked up in kf_instance.
 */
package kd.bos.entity.rule.kflow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleExecuteContext;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ErrorCode;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

public class KR extends BR{

	/**
	 * Reference id passed to executeByRefId, while the flow's parameter list is looked up by kfId.
	 */
	private String refId;		
	private String kfId;
	private int triggerTime;
	private String objectId;
	private String bizAppId;
	private String event;
	
	private String scene;
	private static final String TRACE_TYPE_KFLOW = "kflowrule";
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
	/**
	 * Keys of flows already started on the current thread. A key stays in the set until the
	 * outermost execute call on the thread returns, so each key runs at most once within it.
	 */
	private static final ThreadLocal<Set<Object>> kfExecuteThreadLocal=new ThreadLocal<>();
	
	/**
	 * Created lazily by getFlowService and cached per instance; execute calls executeKFlow on this
	 * instance for every listed rule, so this one service runs all of them.
	 */
	private IFlowService flowService;
	/**
	 * Each annotated getter names its property with the matching KFlowPropConst key, the same key
	 * convertFromBR reads from extProps.
	 */
	@SimplePropertyAttribute(name=KFlowPropConst.REF_ID)
	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}
	
	@SimplePropertyAttribute(name=KFlowPropConst.KF_ID)
	public String getKFId() {
		return kfId;
	}

	public void setKFId(String kfId) {
		this.kfId = kfId;
	}
	
	@SimplePropertyAttribute(name=KFlowPropConst.TRIGGER_TIME)
	public int getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(int triggerTime) {
		this.triggerTime = triggerTime;
	}
	
	@SimplePropertyAttribute(name=KFlowPropConst.BIZ_APP_ID)
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
	
	@SimplePropertyAttribute(name=KFlowPropConst.OBJECT_ID)
	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}	

	@SimplePropertyAttribute(name=KFlowPropConst.EVENT)
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	@SimplePropertyAttribute(name=KFlowPropConst.SCENE)
	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	/**
	 * Creates the service through FlowServiceUtil on first use and reuses it on later calls.
	 */
	private IFlowService getFlowService() {
		if (this.flowService == null) {
			FlowServiceUtil serviceUtil = new FlowServiceUtil();
			this.flowService = serviceUtil.getFlowService();
		}

		return this.flowService;
	}
	
	/**
	 * Copies the base rule's description, pre-description, sequence, enabled flag and rule type,
	 * then copies the flow fields from extProps when that map is non-empty, and returns this for
	 * chaining. TriggerTime is unboxed into an int, so a non-empty extProps must hold it as an
	 * Integer; the other keys may be absent and then set null.
	 */
	public KR convertFromBR(BR br) {
		this.setDescription(br.getDescription());
		this.setPreDescription(br.getPreDescription());
		this.setSeq(br.getSeq());;
		this.setEnabled(br.isEnabled());;
		this.setRuleType(br.getRuleType());;
		
		Map<String, Object> extProps = br.getExtProps();
		if (!CollectionUtils.isEmpty(extProps)) {
			this.setKFId((String)extProps.get(KFlowPropConst.KF_ID));
			this.setRefId((String)extProps.get(KFlowPropConst.REF_ID));
			this.setTriggerTime((Integer)extProps.get(KFlowPropConst.TRIGGER_TIME));
			this.setScene((String)extProps.get(KFlowPropConst.SCENE));
			this.setObjectId((String)extProps.get(KFlowPropConst.OBJECT_ID));
			this.setBizAppId((String)extProps.get(KFlowPropConst.BIZ_APP_ID));
		}
		
		return this;
	}
	
	/**
	 * Only View parameters, and per event type a Custom parameter with the matching type name, get
	 * a value; any other declared parameter is left out of the map.
	 */
	private ServiceResult executeKFlow(KR rule,RuleExecuteContext context) {
		
		IFlowService service = this.getFlowService();
		
		// The view object is taken from the context key view and passed unchanged to every View
		// parameter.
		Object view = context.getContextObj().get("view");
		context.getContextObj().get("view.entityId");
		// Only the first raise event source decides the event type and supplies the row and field
		// data.
		int eventType=context.getRaiseEventSources().get(0).getRaiseEventType().getValue();
		
		Map<String,FlowParam> paraMap=new HashMap<String,FlowParam>(2);
		List<FlowParam> params = service.getParameterByFlowId(rule.getKFId());
		boolean hasViewParam = false;
		for(FlowParam param:params) {
			// A View parameter is matched before the event branches, so it never also receives
			// event data.
			if(ValueType.View.equals(param.getValueType())) {
				hasViewParam=true;
	        	paraMap.put(param.getName(), new FlowParam(param.getName(), ValueType.View, view));
	        }
			else if(RaiseEventType.forValue(eventType)==RaiseEventType.FieldChanged){
				//字段值变化事件
				if("FieldChangedEvent".equals(param.getTypeName())&&ValueType.Custom.equals(param.getValueType()))
				{
					// For a field change, a Custom parameter of type FieldChangedEvent gets a
					// nested map of FlowParams: the first data entity's row index, its parent row
					// index and the changed property's name.
					Map<String, Object> cusParamMap=new HashMap<String, Object>();					
					cusParamMap.put("rowIndex", new FlowParam("rowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getRowIndex()));
					cusParamMap.put("parentRowIndex", new FlowParam("parentRowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getParentRowIndex()));
					cusParamMap.put("fieldName", new FlowParam("fieldName",ValueType.String, context.getRaiseEventSources().get(0).getProperty().getName() ));
					paraMap.put(param.getName(), new FlowParam(param.getName(),ValueType.Custom, cusParamMap));
				}
			}
			else if(RaiseEventType.forValue(eventType)==RaiseEventType.ItemAdded){
				//行新增事件
				if("ItemAdded".equals(param.getTypeName())&&ValueType.Custom.equals(param.getValueType()))
				{
					// Row-added events pass the same two indexes without a field name.
					Map<String, Object> cusParamMap=new HashMap<String, Object>();					
					cusParamMap.put("rowIndex", new FlowParam("rowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getRowIndex()));
					cusParamMap.put("parentRowIndex", new FlowParam("parentRowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getParentRowIndex()));					
					paraMap.put(param.getName(), new FlowParam(param.getName(),ValueType.Custom, cusParamMap));
				}
			}
			else if(RaiseEventType.forValue(eventType)==RaiseEventType.Initialized){
				//初始化事件
				if("Initialized".equals(param.getTypeName())&&ValueType.Custom.equals(param.getValueType()))
				{
					Map<String, Object> cusParamMap=new HashMap<String, Object>();					
					cusParamMap.put("rowIndex", new FlowParam("rowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getRowIndex()));
					cusParamMap.put("parentRowIndex", new FlowParam("parentRowIndex",ValueType.Long, context.getRaiseEventSources().get(0).getDataEntities().get(0).getParentRowIndex()));					
					paraMap.put(param.getName(), new FlowParam(param.getName(),ValueType.Custom, cusParamMap));
				}
			}
		}
		
		// Without any View parameter the flow is not run; a failed result with the NoSuchParam
		// code is returned instead, which execute turns into an exception.
		if (!hasViewParam) {
			ServiceResult serviceResult = new ServiceResult();
			serviceResult.setSuccess(false);
			serviceResult.setErrorCode(ErrorCode.NoSuchParam.getCodeNum());
			serviceResult.setError(new RuntimeException(String.format("flow %s view type parameter is not defined.", rule.getKFId())));
			return serviceResult;
		}
		
		ServiceResult serviceResult = service.executeByRefId(rule.getRefId(),paraMap);
		return serviceResult;
	}
	@Override
	public void execute(RuleExecuteContext context) {
		// Only the call that finds no set on entry clears it in finally; nested execute calls on
		// the same thread see the set and leave it for the outer call to clear.
		boolean ownsKfSet = kfExecuteThreadLocal.get() == null;
		try (EntityTraceSpan span = EntityTracer.create(TRACE_TYPE_KFLOW, "KR.execute")) {
			// Tags are added only for realtime spans, so the kf_instance query in getNumber is
			// skipped otherwise.
			if (span.isRealtime()) {
				span.addLocaleTag("description", this.getDescription());
				span.addLocaleTag("flowNum", this.getNumber());
				span.addLocaleTag("referenceId", this.getRefId());
			}
			if (context.getContextObj() == null) {
				return;
			}
			// Every rule in the context list is run, not just this one; a missing or non-list
			// value runs nothing.
			Object krList = context.getContextObj().get("kRules");
			if (krList instanceof List) {
				List<KR> rules = (List<KR>) krList;
				for (KR rule : rules) {
					try {
						// 同一线程内相同的K流（字段变化时按字段区分）只执行一次
						Set<Object> kfInstanceSet = kfExecuteThreadLocal.get();
						if (kfInstanceSet == null) {
							kfInstanceSet = new HashSet<>();
							kfExecuteThreadLocal.set(kfInstanceSet);
						}
						// Example: kfId 1001 with a change to field amount gives key 1001_amount,
						// so a flow can run once per changed field, but only once for other
						// events.
						String kfExecCacheKey = rule.getKFId();
						if (context.getRaiseEventSources().get(0).getRaiseEventType() == RaiseEventType.FieldChanged) {
							kfExecCacheKey = String.format("%s_%s", rule.getKFId(),
									context.getRaiseEventSources().get(0).getProperty().getName());
						}
						// add returns false for a key already present, so a repeated flow is
						// skipped without error.
						if (kfInstanceSet.add(kfExecCacheKey)) {

							ServiceResult result = this.executeKFlow(rule, context);
							if (span.isRealtime()) {
								span.addLocaleTag("result", result);
							}
							if (!result.getSuccess()) {
								// A failed result becomes an exception with the flow number, error
								// code, error, data type and data, and it takes the stack trace of
								// the result's error. It is thrown inside the try, so the catch
								// below wraps it once more.
								RuntimeException ex = new RuntimeException(
										String.format(
												ResManager.loadKDString(
														"K流编码:%1$s%n状态码:%2$s%n异常信息:%3$s%n数据类型:%4$s%n返回数据:%5$s%n",
														"KR_0", BOS_ENTITY_METADATA, new Object[0]),
												rule.getNumber(), result.getErrorCode(), result.getError(),
												result.getDataType(), result.getData()));
								ex.setStackTrace(result.getError().getStackTrace());
								throw ex;
							}
						}
					} catch (RuntimeException e) {
						// The message is split at '!' and its first part compared with code
						// 400009; for example 400009!abc matches and is replaced by the localized
						// message for a disabled flow.
						if (StringUtils.isNotBlank(e.getMessage())) {
							String[] msg = e.getMessage().split("!");
							// 该流被禁用，抛出异常给客户端
							String ErrorCode = "400009";
							if (msg.length > 0 && StringUtils.isNotBlank(msg[0]) && ErrorCode.equals(msg[0])) {
								RuntimeException ex = new RuntimeException(ResManager.loadKDString(
										"该页面引用的K流被禁用，请检查K流管理。", "KR_1", BOS_ENTITY_METADATA, new Object[0]), e);
								ex.setStackTrace(e.getStackTrace());
								throw ex;
							}
						}
						// Any other runtime error, including the failed-result exception, is
						// wrapped with the flow number and the original message, keeping the
						// original as cause and stack trace; the first such error stops the
						// remaining rules.
						RuntimeException ex = new RuntimeException(String.format(ResManager.loadKDString(
								"K流编码:%1$s%n异常信息:%2$s%n", "KR_2", BOS_ENTITY_METADATA, new Object[0]),
								rule.getNumber(), e.getMessage()), e);
						ex.setStackTrace(e.getStackTrace());
						throw ex;
					}
				}
			}
		} finally {
			// Clearing here also removes the set when an exception leaves the loop, so a reused
			// thread starts its next outermost call with no keys.
			if (ownsKfSet) {
				kfExecuteThreadLocal.remove();
			}
		}
	}
	/**
	 * Looks up the flow's number in kf_instance by the numeric kfId and returns null when no row
	 * matches; a non-numeric kfId makes Long.parseLong throw NumberFormatException.
	 */
	private String getNumber() {
		String number = null;
		ORM orm = ORM.create();
		QFilter[] qFilters = {new QFilter("id", "=", Long.parseLong(this.getKFId()))};
		DynamicObject object = orm.queryOne("kf_instance", "id,number", qFilters);
		if (object != null) {
			number = object.getString("number");
		}
		return number;
	}

}
