/*
 * Immutable description of a filter field: its caption, its ORM name, its referenced entity id and
 * its compare group id, all fixed by the constructor.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 字段的 ORM 名称（带实体前缀的全名）、标题、引用实体与比较方式组。
 */
public class FieldName {

    private final LocaleString fieldCaption;
    private final String fieldName;
    private final String refEntityId;
    private final String compareGroupID;

    /**
     * Any argument may be null; nothing is checked, and the references are stored as given.
     */
    public FieldName(LocaleString fieldCaption, String fieldName, String refEntityId, String compareGroupID) {
        this.fieldCaption = fieldCaption;
        this.fieldName = fieldName;
        this.refEntityId = refEntityId;
        this.compareGroupID = compareGroupID;
    }

    public LocaleString getFieldCaption() {
        return fieldCaption;
    }

    public String getFieldName() {
        return fieldName;
    }
}
