/*
 * Abstract serializable base of query-scheme expressions; its only contract is an id getter and
 * setter that subclasses implement.
 */
package kd.bos.entity.mulentities.expr;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案表达式基类：条件行的左右表达式（标识、属性路径等）。
 */
@SdkPublic
public abstract class QSExpr implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract String getId();

    public abstract void setId(String id);
}
