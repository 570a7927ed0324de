/*
 * Short codes that tag field prompts by kind of validation failure; getType returns the code given
 * to each constant.
 */
package kd.bos.entity.validate;

/**
 * 校验错误提示信息类型样式
 */
public enum ValidPromtType {
    /** 不能为空 */
    NOT_NULL("nl"),
    /** 检查长度 */
    CHECK_LEN("cl"),
    /** 检查范围 */
    CHECK_SCOPE("cs"),
    /** 分组联合唯一 */
    GRP_UNIQUE("gu"),
    /** 不符合条件 */
    CONDITION("cd"),
    /** 不符合正则表达式 */
    REGEX("rg");

    ValidPromtType(String type) {
        this.type = type;
    }

    private String type;

    public String getType() {
        return type;
    }
}
