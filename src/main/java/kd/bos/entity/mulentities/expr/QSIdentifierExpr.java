/*
 * A QSExpr that carries a single expression string, exposed as the Expr property and returned
 * unchanged by toString, plus an id generated lazily when blank.
 */
package kd.bos.entity.mulentities.expr;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案标识表达式实体类
 *
 */
@SdkPublic
public class QSIdentifierExpr extends QSExpr {

    private String id;

    private String expr = "";

    public QSIdentifierExpr() {
    }

    /**
     * Stores the argument as given; a null here replaces the empty-string default, and toString
     * would then return null.
     */
    public QSIdentifierExpr(String expr) {
        this.expr = expr;
    }

    @Override
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        if (StringUtils.isBlank(id)) {
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute()
    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    @Override
    public String toString() {
        return expr;
    }

}
