/*
 * Describes how two query-scheme data sources are joined: the source entity number, the related
 * entity number, a join type string, and a list of QSConditionRow entries that form the join
 * condition. The condition list is created empty along with the object and has no setter. Rows are
 * added through addCondition or by changing the list that getCondition returns.
 */
package kd.bos.entity.mulentities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.sdk.annotation.SdkPublic;

/**
 * 查询方案多个数据源关联关系：
 * t1:实体a to 实体b  join on
 */
@SdkPublic
public class QuerySourceJoinRelation implements Serializable {

    private static final long serialVersionUID = -5947660286131349775L;

    private String id;

    // 源实体标识
    private String entityNumber;

    // 关联实体标识
    private String relEntityNumber;

    // 连接类型
    private String joinType;

    private List<QSConditionRow> condition = new ArrayList<>();

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
    	// A blank id is replaced once by a new global long id in decimal text.
    	if (StringUtils.isBlank(id)) {
            this.id = Long.toString(DB.genGlobalLongId());
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @SimplePropertyAttribute
    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public void setRelEntityNumber(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    @SimplePropertyAttribute
    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = QSConditionRow.class)
    public List<QSConditionRow> getCondition() {
        // Returns the live list, so changes made by callers alter this relation directly.
        return this.condition;
    }

    public void addCondition(QSConditionRow row) {
        this.condition.add(row);
    }

}
