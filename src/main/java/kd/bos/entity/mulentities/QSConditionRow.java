/*
 * Holds one row of a query-scheme condition: optional left and right parenthesis text, a left and
 * a right QSExpr, a comparison operator, and the logic operator that links this row to the next
 * one. Annotated getters expose each part as a property, with the two expressions as complex
 * properties. The id is created lazily on first read.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.mulentities.expr.QSExpr;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案条件行实体类，主要是定义下列信息：
 * t1:左括号、左表达式、比较符、右表达式、右括号、连接符等。
 */
@SdkPublic
public class QSConditionRow implements Serializable {

    private static final long serialVersionUID = 2467809087559690307L;

    private String id;

    // 左括号
    private String leftParenthesis = "";

    // 左表达式
    private QSExpr leftItem;

    // 比较符
    private String compareOp = "";

    // 右表达式
    private QSExpr rightItem;

    // 右括号
    private String rightParenthesis = "";

    // 与其他行连接时的符号
    private String logicOp = "AND";

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        // A blank id is replaced by a new global long id in decimal text and kept, so every later
        // call returns the same value. Reading the id, including during serialization, therefore
        // assigns one.
        if (StringUtils.isBlank(id)) {
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both parenthesis fields start as empty strings rather than null, matching their declared
     * default value.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getLeftParenthesis() {
        return leftParenthesis;
    }

    public void setLeftParenthesis(String leftParenthesis) {
        this.leftParenthesis = leftParenthesis;
    }

    @ComplexPropertyAttribute
    public QSExpr getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(QSExpr leftItem) {
        this.leftItem = leftItem;
    }

    @SimplePropertyAttribute
    public String getCompareOp() {
        return compareOp;
    }

    public void setCompareOp(String compareOp) {
        this.compareOp = compareOp;
    }

    @ComplexPropertyAttribute
    public QSExpr getRightItem() {
        return rightItem;
    }

    public void setRightItem(QSExpr rightItem) {
        this.rightItem = rightItem;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("")
    public String getRightParenthesis() {
        return rightParenthesis;
    }

    public void setRightParenthesis(String rightParenthesis) {
        this.rightParenthesis = rightParenthesis;
    }

    /**
     * Starts as "AND", the same value the default attribute declares.
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("AND")
    public String getLogicOp() {
        return logicOp;
    }

    public void setLogicOp(String logicOp) {
        this.logicOp = logicOp;
    }

}
