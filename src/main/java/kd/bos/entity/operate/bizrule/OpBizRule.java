/*
 * Holds one configured operation business rule: its key, rule type, localized name, precondition
 * text with a localized description, and a parameter string. Each getter is marked with
 * SimplePropertyAttribute, and the key getter is marked as primary key. The key is the only value
 * the class computes; every other property is read and written as given.
 */
package kd.bos.entity.operate.bizrule;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OpBizRule {
    private String key;
    private String ruleType;
    private LocaleString name;
    private String precondition;
    private LocaleString preConditionDesc;
    private String parameter;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getKey() {
        // A blank key (null, empty or whitespace) is replaced by a new Uuid16 value and stored.
        // Repeated calls therefore return the same key until setKey changes it, and setting a
        // blank key makes the next read generate another one.
        if (StringUtils.isBlank(key)) {
            key = Uuid16.create().toString();
        }
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    
    @SimplePropertyAttribute
    public String getRuleType() {
        return this.ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return this.name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getPrecondition() {
        return this.precondition;
    }

    public void setPrecondition(String precondition) {
        this.precondition = precondition;
    }

    @SimplePropertyAttribute
    public LocaleString getPreConditionDesc() {
        return this.preConditionDesc;
    }

    public void setPreConditionDesc(LocaleString preConditionDesc) {
        this.preConditionDesc = preConditionDesc;
    }

    @SimplePropertyAttribute
    public String getParameter() {
        return this.parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

}
