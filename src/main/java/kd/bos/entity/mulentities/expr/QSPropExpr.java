/*
 * Names a field by entity alias plus property path, both empty by default, and renders them as
 * text through toString. Its id is created lazily: the first read of a blank id draws a global
 * long id from DB and keeps it.
 */
package kd.bos.entity.mulentities.expr;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案属性表达式：以实体别名加属性路径引用一个字段，如 "a.billno"。
 */
@SdkPublic
public class QSPropExpr extends QSExpr {
    private static final long serialVersionUID = 1L;

    private String id;

    private String entityAlias = "";

    private String propPath = "";

    @Override
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // Same lazy id as the other query-scheme entities.
        if (StringUtils.isBlank(id)) {
            // A null, empty or whitespace id is replaced once, and later reads return the stored
            // value. Setting a blank id makes the next read draw a fresh one.
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    @SimplePropertyAttribute
    public String getPropPath() {
        return propPath;
    }

    public void setPropPath(String propPath) {
        this.propPath = propPath;
    }

    /** "alias.path", or the bare path when no entity alias is set. */
    @Override
    public String toString() {
        // Example: alias "a" with path "billno" gives "a.billno", and a blank alias gives
        // "billno". The path is not checked, so alias "a" with path "" gives "a.".
        return StringUtils.isBlank(entityAlias) ? propPath : entityAlias + "." + propPath;
    }
}
