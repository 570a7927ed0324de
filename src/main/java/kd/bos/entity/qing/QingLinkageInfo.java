package kd.bos.entity.qing;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QingLinkageInfo implements Serializable {
    private static final long serialVersionUID = 1810880357786100022L;
    /**
     * All three fields start as null and are plain values with no checks in the setters.
     */
    private String formKey;
    private String formDisplayName;
    private String formPrimaryKey;

    /**
     * @return the formKey
     */
    public String getFormKey() {
        return formKey;
    }

    /**
     * @param formKey the formKey to set
     */
    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    /**
     * @return the formDisplayName
     */
    public String getFormDisplayName() {
        return formDisplayName;
    }

    /**
     * @param formDisplayName the formDisplayName to set
     */
    public void setFormDisplayName(String formDisplayName) {
        this.formDisplayName = formDisplayName;
    }

    /**
     * @return the formPrimaryKey
     */
    public String getFormPrimaryKey() {
        return formPrimaryKey;
    }

    /**
     * @param formPrimaryKey the formPrimaryKey to set
     */
    public void setFormPrimaryKey(String formPrimaryKey) {
        this.formPrimaryKey = formPrimaryKey;
    }

}
