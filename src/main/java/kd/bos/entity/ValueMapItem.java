/*
 * One combo-field option, read and written under the names ImageKey, Value and Name given by the
 * property annotations.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * One option of a combo field: the stored value, its display name and an optional image key.
 */
@SdkPublic
public class ValueMapItem implements Serializable {
    private static final long serialVersionUID = 8232419386710045791L;
    private String imageKey;
    private String value;
    private LocaleString name;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public ValueMapItem() {
    }

    public ValueMapItem(String imageKey, String value, LocaleString name) {
        this.imageKey = imageKey;
        this.value = value;
        this.name = name;
    }

    @SimplePropertyAttribute(name = "ImageKey")
    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    /**
     * The stored value is kept as a string, whatever the field's display type.
     */
    @SimplePropertyAttribute(name = "Value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
