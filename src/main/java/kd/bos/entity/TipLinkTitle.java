/*
 * Serializable bean for one tip link title, holding an index that acts as the primary key and a
 * localized display name. Both are exposed through SimplePropertyAttribute under the names "Index"
 * and "DisplayName".
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class TipLinkTitle implements Serializable {
    private String index;        //标题序号
    private LocaleString displayName;    //显示名称

    @SimplePropertyAttribute(
            name = "Index",
            isPrimaryKey = true
    )
    public String getIndex() {
        return this.index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    @SimplePropertyAttribute(
            name = "DisplayName"
    )
    public LocaleString getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }
}
