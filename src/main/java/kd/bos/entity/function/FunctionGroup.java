/*
 * Data holder for a function group with an id, a localized name, a display sequence, and visible
 * and expend flags, exposed as getter and setter pairs whose getters carry
 * SimplePropertyAttribute.
 */
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FunctionGroup {

    String id;

    LocaleString name;

    int seq;

    boolean visible;

    boolean expend;

    /**
     * The id is the property marked as primary key; functions are placed in a group by setting its
     * id string as their group id.
     */
    @SimplePropertyAttribute(isPrimaryKey=true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute()
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute()
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Visible and Expend carry explicit property names in the attribute, while the other getters
     * set no name.
     */
    @SimplePropertyAttribute(name = "Visible")
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @SimplePropertyAttribute(name = "Expend")
    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }
}
