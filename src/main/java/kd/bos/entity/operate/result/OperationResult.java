/*
 * Collects the outcome of running an operation. It extends the base result with a validation
 * result collection, a sponsor, an interaction context, start and finish times, and a small map of
 * custom string data. Success needs both the base result and the validation collection to succeed.
 * The two merge methods fold another result into this one: mergeOperateResult joins sibling
 * results and appends their success keys, and mergeSubOpResult folds in a child operation and
 * keeps only the keys that succeeded in both.
 */
package kd.bos.entity.operate.result;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作执行后的结果信息
 *
 */
@SuppressWarnings("serial")
@KSObject
@SdkPublic
public class OperationResult extends AbstractOperationResult implements IInteractionRequest, Serializable   {
    private static Log log = LogFactory.getLog(OperationResult.class);
    private static final long serialVersionUID = 2068996817197988238L;

    private ValidateResultCollection validateResultCollection;
    private String sponsor;//发起者
    private InteractionContext interactionContext;//交互上下文

    private Date startTime;
    private Date finishedTime;
    /**
     * setCustomData can replace this map with null, and mergeOperateResult builds a fresh map when
     * it finds null.
     */
    private Map<String, String> customData = new HashMap<>(3);

    public OperationResult()
    {
        super();

        // isSuccess and both merge methods call this collection without a null check, so it must
        // stay non-null.
        validateResultCollection = new ValidateResultCollection();
    }

    /**
     * 获取所有错误信息(并按单据pkid排序)
     */
    @Override
    @KSMethod
    @JsonIgnore
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        // Copies the inherited error list so the sort below does not reorder the stored errors.
        List<IOperateInfo> list = new ArrayList<>(errorInfos);
        if (validateResultCollection != null && !validateResultCollection.getValidateErrors().isEmpty()) {
            for (ValidateResult vr : validateResultCollection.getValidateErrors()) {
                list.addAll(vr.getAllErrorInfo());
            }
        }
        // A null entry or one with an empty bill key sorts first, and two such entries compare
        // equal; for example, keys 5, null, 3 come out as null, 3, 5.
        Collections.sort(list, (o1, o2) -> {
            int result = 0;
            try {
                if ((ObjectUtils.isEmpty(o1) || ObjectUtils.isEmpty(o1.getPkValue()))
                    && (ObjectUtils.isEmpty(o2) || ObjectUtils.isEmpty(o2.getPkValue())))
                    return 0;
                if (ObjectUtils.isEmpty(o1) || ObjectUtils.isEmpty(o1.getPkValue())) {
                    result = -1;
                } else if (ObjectUtils.isEmpty(o2) || ObjectUtils.isEmpty(o2.getPkValue())) {
                    result = 1;
                } else {
                    // Bill keys must be Number values; any other type throws inside getLongValue,
                    // which the catch below turns into "equal".
                    long o1Val = getLongValue(o1.getPkValue());
                    long o2Val = getLongValue(o2.getPkValue());

                    long r = o1Val - o2Val;
                    if (r > 0)
                        result = 1;
                    else if (r < 0)
                        result = -1;
                }
            } catch (Exception e) {
                // Any exception is logged and the pair is treated as equal, so the sort still
                // finishes.
                log.warn(String.format("OperationResult compare error:%s - %s",o1.getPkValue(),o2.getPkValue()));
            }
            return result;
        });
        return list;
    }

    private long getLongValue(Object value) {
        long result;
        if (value instanceof Integer) {
            result = (Integer)value;
        } else {
            // Integer values widen directly; any other value is cast to Number, so a Long 42 gives
            // 42 and a String throws ClassCastException.
            result = ((Number)value).longValue();
        }
        return result;
    }

    @KSMethod
    @ComplexPropertyAttribute
    public ValidateResultCollection getValidateResult()
    {
        return this.validateResultCollection;
    }

    public void setValidateResult(ValidateResultCollection validateResultCollection) {
        this.validateResultCollection = validateResultCollection;
    }

    @Override
    @SimplePropertyAttribute(name = "success")
    @KSMethod
    public boolean isSuccess() {
        // True only when the base result and the validation collection both report success.
        return super.isSuccess() && validateResultCollection.isSuccess();
    }

    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    @Override
    @KSMethod
    @ComplexPropertyAttribute
    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }

    @SimplePropertyAttribute
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @SimplePropertyAttribute
    public Date getFinishedTime() {
        return finishedTime;
    }
    public void setFinishedTime(Date finishedTime) {
        this.finishedTime = finishedTime;
    }

    public long getRunSecond(){
        if (startTime != null && finishedTime != null) {
            // Whole seconds, cut toward zero: a 2,500 ms gap gives 2; the method returns 0 when
            // either time is missing.
            return (finishedTime.getTime() - startTime.getTime()) / 1000;
        }
        return 0;
    }


    /**
     * 合并操作结果
     */
    public void mergeOperateResult(OperationResult opResult) {
        // A null result leaves this one unchanged.
        if (opResult == null) {
            return;
        }
        // 累计单据数
        this.setBillCount(this.getBillCount() + opResult.getBillCount());
        // 传递提示信息
        this.setMessage(opResult.getMessage());

        this.setShowMessage(opResult.isShowMessage());
        // 成功pkId列表

        this.getSuccessPkIds().addAll(opResult.getSuccessPkIds());

        // 单据编号

        this.getBillNos().putAll(opResult.getBillNos());

        // 所有错误信息(含索引)
        this.getAllErrorInfo().addAll(opResult.getAllErrorInfo());
        // 赋值后台校验结果收集器
        for (ValidateResult vResult : opResult.getValidateResult().getValidateErrors()) {
            // Each validator's errors are added under that validator's key.
            this.getValidateResult().addValidateError(vResult.getValidatorKey(), vResult);
        }
        // The cancel-log flag, clipboard text, finish time and sign flag all take the other
        // result's values and replace this result's own.
        this.setCancelWriteLog(opResult.isCancelWriteLog());
        // 剪贴板内容
        this.setClearText(opResult.getClearText());
        // 操作执行结束时间
        this.setFinishedTime(opResult.getFinishedTime());
        //需要签名
        this.setNeedSign(opResult.isNeedSign());

        // 传递自定义数据
        if (opResult.getCustomData() != null) {
            if (this.getCustomData() == null) {
                this.setCustomData(new HashMap<>(3));
            }
            // Entries from the other result replace any entries here with the same key.
            this.getCustomData().putAll(opResult.getCustomData());
        }

        //发起者
        if(this.getSponsor() == null){
            // The sponsor is kept once set, so the first non-null sponsor merged in stays.
            this.setSponsor(opResult.getSponsor());
        }
    }

    /**
     * 合并子操作结果
     * @param subOpResult 子操作的结果，根据合并的原则，参数合并以子操作为主
     */
    public void mergeSubOpResult(OperationResult subOpResult) {
        // Unlike mergeOperateResult, this method does not add bill counts, bill numbers or custom
        // data.
        if (subOpResult == null) {
            return;
        }

        //传递提示信息
        if(subOpResult.getMessage() != null) {
            // A null message from the child keeps the current one, which is unlike
            // mergeOperateResult.
            this.setMessage(subOpResult.getMessage());
        }
        this.setShowMessage(subOpResult.isShowMessage());

        // 成功pkId列表
        Set<Object> opIds = new HashSet<>(this.getSuccessPkIds());
        Set<Object> subOpIds = new HashSet<>(subOpResult.getSuccessPkIds());
        // Keeps only the keys that succeeded in both: ours {1,2,3} and the child's {2,3,4} give
        // {2,3}. The list follows HashSet order, not the original order.
        opIds.retainAll(subOpIds);
        List<Object> successPkIds = new ArrayList<>(opIds);
        this.setSuccessPkIds(successPkIds);

        // 所有错误信息(含索引)
        this.getAllErrorInfo().addAll(subOpResult.getAllErrorInfo());
        // 赋值后台校验结果收集器
        for (ValidateResult vResult : subOpResult.getValidateResult().getValidateErrors()) {
            this.getValidateResult().addValidateError(vResult.getValidatorKey(), vResult);
        }
        this.setCancelWriteLog(subOpResult.isCancelWriteLog());
        // 剪贴板内容
        this.setClearText(subOpResult.getClearText());
        // 操作执行结束时间
        this.setFinishedTime(subOpResult.getFinishedTime());
        //需要签名
        this.setNeedSign(subOpResult.isNeedSign());

        //发起者
        if(this.getSponsor() == null){
            // As in mergeOperateResult, the child's sponsor is used only when none is set yet.
            this.setSponsor(subOpResult.getSponsor());
        }
    }

    @SimplePropertyAttribute
    public Map<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, String> customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        // Renders the whole result as a JSON string through SerializationUtils.
        return SerializationUtils.toJsonString(this);
    }
}
