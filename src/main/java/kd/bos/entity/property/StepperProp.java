/*
 * Decimal property for a stepper control. It keeps a step value and reports "stepper" both as its
 * client type and as the DataType of its entity tree node.
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * 步长点数控件
 *
 */
@SdkPublic
public class StepperProp extends DecimalProp {
    private static final long serialVersionUID = 1258446757311791549L;

    /**
     * Step size for the stepper; null until set.
     */
    private BigDecimal stepValue;

    /**
     * 获取步长点数步幅
     *
     * @return 步长点数步幅
     */
    @KSMethod
    @SimplePropertyAttribute
    public BigDecimal getStepValue() {
        return this.stepValue;
    }

    /**
     * 设置步长点数步幅
     *
     * @param stepValue 步长点数步幅
     */
    public void setStepValue(BigDecimal stepValue) {
        this.stepValue = stepValue;
    }

    @Override
    public String getClientType() {
        return "stepper";
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode entityTreeNode) {
        // Adds DataType "stepper" to the node map built by the base class.
        Map<String, Object> col = super.createEntityTreeNode(entityTreeNode);
        col.put("DataType", "stepper");
        return col;
    }
}
