package kd.bos.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * Runtime menu of an application, read from JSON: its id, app, the form it opens and its order.
 */
@SdkPublic
public class AppMenuInfo implements Serializable {
    /**
     * Plain bean: each value arrives through its setter and stays null or 0 when the JSON omits
     * it.
     */
    private static final long serialVersionUID = 6300740511964861457L;
    private String id;
    private String appId;
    private String formId;
    /**
     * Ordering key among menus; 0 when unset.
     */
    private int seq;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
