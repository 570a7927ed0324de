package kd.bos.entity.filter;

/**
 * 过滤模型的工作上下文：所在表单、所属应用与是否为 F7 列表。
 */
public class FilterModelContext {

    private String formId;
    private String appId;
    private boolean isF7;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isF7() {
        return isF7;
    }

    public void setF7(boolean isF7) {
        this.isF7 = isF7;
    }
}
