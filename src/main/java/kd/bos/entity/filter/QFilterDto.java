/*
 * Serializable carrier of a QFilter in its serialized string form; the text is stored and returned
 * unchanged and may be null.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 序列化后的 QFilter（QFilter.toSerializedString 的文本）。
 */
public class QFilterDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private String filter;

    /**
     * Leaves filter null until setFilter is called.
     */
    public QFilterDto() {
    }

    public QFilterDto(String filter) {
        this.filter = filter;
    }

    @SimplePropertyAttribute
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
