package kd.bos.entity.qing;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An entry of the entity described to the analysis (Qing) side: its key, caption and the key of
 * its parent entity.
 */
public class EntryEntity implements Serializable {

    private static final long serialVersionUID = 2964093917358405726L;

    private String key;
    private LocaleString name;
    private String parentKey;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }
}
