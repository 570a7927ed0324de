/*
 * Base for operation service plug-ins that run a business rule; the rule passed to setBizRule is
 * stored here and handed back by getBizRule.
 */
package kd.bos.entity.operate.bizrule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.sdk.annotation.SdkPublic;

/**
 * 业务规则抽象类
 *
 *
 */
@SdkPublic
public abstract class AbstractOpBizRuleAction extends AbstractOperationServicePlugIn {
    private OpBizRule bizRule;

    /**
     * 获取当前插件使用的规则实体
     * 
     */
    public OpBizRule getBizRule() {
        return bizRule;
    }

    /**
     * 可以通过该函数为插件设置自定义的配置项
     * 
     */
    public void setBizRule(OpBizRule bizRule) {
        this.bizRule = bizRule;
    }

}
