package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.rule.AbstractRule;

/**
 * A field that carries a conditional must-input setting and generates its own business rules
 * from it.
 */
public interface IFieldRuleHandle {

    String getMustInputCondition();

    void setMustInputCondition(String mustInputCondition);

    /**
     * Builds the rules for the must-input condition, for the trigger field given in args.
     */
    List<AbstractRule> getFieldRules(FieldRuleArgs args);
}
