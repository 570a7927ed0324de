package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * An entity of a form as listed for UI and analysis: its key, caption, parent entity key, primary
 * key path and whether it has no table of its own.
 */
public class EntryEntityDto {
    private final String key;
    private final LocaleString caption;
    private String parentKey;
    private String pkFieldName;
    private boolean dbIgnore;

    /**
     * Key and caption are fixed here; parent key and primary key path come later through setters
     * and stay null until set.
     */
    public EntryEntityDto(String key, LocaleString caption) {
        this.key = key;
        this.caption = caption;
    }

    public String getKey() {
        return key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    public void setDBIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
