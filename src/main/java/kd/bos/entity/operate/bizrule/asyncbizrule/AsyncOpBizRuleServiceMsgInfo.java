/*
 * Carries one async business-rule run: the operation, the rule, the target entity, the operate
 * options and one async parameter per bill. The five identifying strings are fixed by the
 * constructor, while the options and the parameter list stay settable, and the list starts empty.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.sdk.annotation.SdkPublic;

/**
 * 异步业务操作服务消息：操作、业务规则、实体与每张单据的异步参数。 Travels as Base64 through the
 * dispatch service.
 */
@SdkPublic
public class AsyncOpBizRuleServiceMsgInfo implements Serializable {

    /**
     * A fixed version id keeps serialized messages readable across compatible changes to this
     * class's fields.
     */
    private static final long serialVersionUID = -2417325786014551092L;

    /**操作标识*/
    private final String operator;

    /**操作名称*/
    private final String operatorName;

    /**业务规则标识*/
    private final String opRuleKey;

    /**业务规则名称*/
    private final String opRuleName;

    /**业务实体标识*/
    private final String entity;

    /**操作参数*/
    private OperateOption operateOption;

    /**每张单据的异步执行参数*/
    private List<AsyncServiceParam> asycParams = new ArrayList<>();

    public AsyncOpBizRuleServiceMsgInfo(String operator, String operatorName, String opRuleKey, String opRuleName,
            String entity) {
        this.operator = operator;
        this.operatorName = operatorName;
        this.opRuleKey = opRuleKey;
        this.opRuleName = opRuleName;
        this.entity = entity;
    }

    public String getOperator() {
        return operator;
    }

    public String getOpRuleKey() {
        return opRuleKey;
    }

    public String getEntity() {
        return entity;
    }

    public void setOperateOption(OperateOption operateOption) {
        this.operateOption = operateOption;
    }

    /**
     * Returns the live list, so callers can add per-bill parameters through it directly.
     */
    public List<AsyncServiceParam> getAsycParams() {
        return asycParams;
    }

    /**
     * Replaces the bill parameters; null leaves an empty list.
     */
    public void setMServiceParam(List<AsyncServiceParam> asycParams) {
        // A null list is swapped for an empty one, so getAsycParams never returns null. A non-null
        // list is kept by reference, so later changes to it show here.
        this.asycParams = asycParams == null ? new ArrayList<>() : asycParams;
    }
}
