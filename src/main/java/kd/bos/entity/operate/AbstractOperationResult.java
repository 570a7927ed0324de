/*
 * Collects the outcome of an operation: an overall success flag, the keys of records that
 * succeeded, a map from key to bill number, error entries, prompt fields and message settings.
 * addErrorInfo and removeSuccessPkIds take keys out of the success list, and isSuccess combines
 * the stored flag with the level of every recorded error. setMessage, addErrorInfo and
 * removeSuccessPkIds also emit a short trace span tagged with their input when EntityTracer is in
 * realtime mode. Collections are held by reference, so setters replace them and getters expose
 * them for direct change.
 */
package kd.bos.entity.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.FieldPos;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作结果抽象类，包括成功/错误信息等。
 */
@SdkPublic
public abstract class AbstractOperationResult implements IOperationResult, Serializable {

	private static final String SPAN_TYPE_OPERATIONRESULT = "operationresult";

	private static final long serialVersionUID = 3588514605573685468L;

	/**
	 * This is only the stored flag; isSuccess can still report false when a non-Info error is
	 * recorded.
	 */
	boolean success = true;

	// 服务端操作是否需要签名
	boolean needSign;

	private String clearText;

	// 是否需要工作流指定参与人
	boolean needWfAssignPersons;

	boolean cancelWriteLog;

	// 操作结果提示信息
	private String message ;
	// 是否显示消息框
	private boolean showMessage = true;

	// 操作的单据数量
	private int billCount = 0;
	// 处理成功的主键列表
	private List<Object> successPkIds = new ArrayList<>();
	// 单据数据，主键：单据编号
	private Map<Object, String> billNos = new HashMap<>();
	// 错误信息列表(outter)
	protected List<OperateErrorInfo> errorInfos = new ArrayList<>();

	// 消息类型
	private int messageType = 0;

	private List<FieldPos> promptField = new ArrayList<>();

	@SimplePropertyAttribute
	@KSMethod
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
	    this.message = message;
		// The span is opened and closed at once by try-with-resources, and it only records the
		// message.
		if(EntityTracer.isRealtime()){
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATIONRESULT, "setMessage", EntityTraceHint.getHintDisLinkAPM())) {span.addLocaleTag("message",message);
            }
        }
	}

	@SimplePropertyAttribute(name = "ShowMessage")
	@KSMethod
	public boolean isShowMessage() {
		return showMessage;
	}

	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}


	/**
	 * @return outter 处理成功的主键列表
	 */
	@SimplePropertyAttribute
	@KSMethod
	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}


   /**
    * Appends to the current list without any duplicate check.
    */
   public void addSuccessPkId(Object pkId){
	   this.successPkIds.add(pkId);
   }

	/**
	 * @return 单据列表
	 */
	@KSMethod
	@SimplePropertyAttribute
	public Map <Object, String> getBillNos() {
		return billNos;
	}

	/**
	 * 设置单据映射
	 * @param billNos [key:pkValue, value: billno]
	 */
	public void setBillNos(Map <Object, String> billNos) {
		this.billNos = billNos;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = OperateErrorInfo.class)
	public List<OperateErrorInfo> getAllErrorInfo() {
		return errorInfos;
	}

	/**
	 * Replaces the list as a whole; isSuccess and addErrorInfo then work on the new list.
	 */
	public void setAllErrorInfo(List<OperateErrorInfo> errorInfoes) {
		this.errorInfos = errorInfoes;
	}

	@Override
	public void addErrorInfo(OperateErrorInfo operateInfo) {
		errorInfos.add(operateInfo);
		// The error's key value is passed to successPkIds.remove, so the failed record no longer
		// counts as a success.
		successPkIds.remove(operateInfo.getPkValue());
		if(EntityTracer.isRealtime()){
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATIONRESULT, "addErrorInfo", EntityTraceHint.getHintDisLinkAPM())) {span.addLocaleTag("operateInfo",operateInfo);
            }
        }
	}

	public void removeSuccessPkIds(List<Object> pkIds) {
		// Returns early when either list is null or empty, so a call that would remove nothing
		// creates no trace span.
		if (successPkIds == null || successPkIds.isEmpty() || pkIds == null || pkIds.isEmpty()) {
			return;
		}
		// removeAll drops every occurrence of each given key.
		successPkIds.removeAll(pkIds);
		if(EntityTracer.isRealtime()){
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_OPERATIONRESULT, "removePkIds", EntityTraceHint.getHintDisLinkAPM())) {span.addLocaleTag("pkids",pkIds);
            }
        }
	}

	@SimplePropertyAttribute(name = "success")
	@KSMethod
	public boolean isSuccess() {
		// Example: with the flag true and errors at Info and then Error level, the loop returns
		// false at the second entry. With the flag true and only Info entries, or no entries, the
		// result is true.
		if (!success)
			return false;
		for (OperateErrorInfo errorInfo : errorInfos) {
			// 非Info级别的错误信息，操作为失败
			if (errorInfo.getLevel() != ErrorLevel.Info)
				return false;
		}
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@SimplePropertyAttribute
	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	@SimplePropertyAttribute(name = "needSign")
	@KSMethod
	public boolean isNeedSign() {
		return needSign;
	}

	public void setNeedSign(boolean needSign) {
		this.needSign = needSign;
	}

	@SimplePropertyAttribute(name = "clearText")
	@KSMethod
	public String getClearText() {
		return clearText;
	}

	public void setClearText(String clearText) {
		this.clearText = clearText;
	}

	@SimplePropertyAttribute(name = "needWfAssignPersons")
	@KSMethod
	public boolean isNeedWfAssignPersons() {
		return needWfAssignPersons;
	}

	public void setNeedWfAssignPersons(boolean needWfAssignPersons) {
		this.needWfAssignPersons = needWfAssignPersons;
	}

	@SimplePropertyAttribute(name="CancelWriteLog")
	@KSMethod
	public boolean isCancelWriteLog() {
		return cancelWriteLog;
	}

	public void setCancelWriteLog(boolean cancelWriteLog) {
		this.cancelWriteLog = cancelWriteLog;
	}

	@SimplePropertyAttribute
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = FieldPos.class)
	public List<FieldPos> getPromptField() {
		return promptField;
	}

	public void setPromptField(List<FieldPos> promptField) {
		this.promptField = promptField;
	}

	public void addPromptField(FieldPos fieldPos) {
		// Once the list holds 500 entries, further single items are ignored without notice.
		if (promptField.size() < 500) {
			this.promptField.add(fieldPos);
		}
	}

	/**
	 * 添加前端展示的提示字段，最大限制个数为500，超过直接截断
	 * 
	 * @param fieldPos
	 */
	public void addPromptField(List<FieldPos> fieldPos) {
		if (fieldPos == null || fieldPos.size() == 0) {
			return;
		}
		// Example: with 498 entries and 5 new ones, 498 + 5 exceeds 500, so count is 2 and only
		// the first two new entries are added.
		if (promptField.size() + fieldPos.size() <= 500) {
			this.promptField.addAll(fieldPos);
		} else {
			int count = 500 - promptField.size();
			this.promptField.addAll(fieldPos.subList(0, count));
		}
	}
}
