package kd.bos.entity.property.org;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A reference to an org-side record (an org function or an org relation type) by id, number and
 * name, as org relation settings store it.
 */
public class OrgRef {

    private long id;
    private String number;
    private LocaleString name;

    @SimplePropertyAttribute(name = "Id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "Number")
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
