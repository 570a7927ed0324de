/*
 * Reads and writes field values relative to one chosen entity within a main entity type and a
 * current active row. Each variable name is resolved once into an IMemberValueHandler and cached
 * by name, while row handlers per entity are shared through a second map passed to every handler
 * creation. Callers set the active row, and for writes the index, with setRowContext before
 * calling getValue, tryGetValue or setValue, because the handlers read from or write to that row.
 * Construction fails if the entity key is not found in the main entity type.
 */
package kd.bos.entity.formula;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang.StringUtils;

/**@
 * 行数据模型
 * <p>获取成员属性值，模型是主实体成员属性，分录实体或子实体成员属性，单据头，单据体成员</p>
 */
@SdkPublic
public class RowDataModel {

    private MainEntityType mainEntityType;
    private IDataModel model;
    private String entityKey;
    private EntityType entityType;
    private Object activeRow = null;
    /**
     * Stays -1 until setRowContext(Object, int) supplies an index; the DynamicObject overload
     * leaves it unchanged.
     */
    private int rowIndex = -1;

    // <entity,rowHandler>
    private Map<EntityType, IRowHandler> dctRowHandles = new HashMap<>();
    // <var,memberHander>
    private Map<String, IMemberValueHandler> dctVarHandlers = new HashMap<>();


    /**@
     * 构造函数
     * @param entityKey 实体类型标识
     * @param model 数据模型
     */
    public RowDataModel(String entityKey, IDataModel model) {

        // Uses the data model's own entity type as the main entity type.
        init(model, model.getDataEntityType(), entityKey);
    }

    /**@
     * 构造函数
     * @param entityKey 实体类型标识
     * @param mainEntityType 主实体类型
     */
    public RowDataModel(String entityKey, MainEntityType mainEntityType) {

        // Leaves the data model null, so get(var, rowIndex), which dereferences it, needs the
        // other constructor.
        init(null, mainEntityType, entityKey);
    }

    private void init(IDataModel model, MainEntityType mainEntityType, String entityKey) {

        this.model = model;
        this.mainEntityType = mainEntityType;

        // A null or blank key selects the main entity itself by its name.
        if (StringUtils.isNotBlank(entityKey)) {
            this.entityKey = entityKey;
        } else {
            this.entityKey = mainEntityType.getName();
        }

        this.entityType = mainEntityType.getAllEntities().get(this.entityKey);
        if (entityType == null) {

            KDException e = new KDException(
                    String.format(ResManager.loadKDString("在元数据模型中，找不到传入的实体(%s)！", "RowDataModel_0", "bos-entity-metadata", new Object[0]), entityKey));

            // The exception is recorded on a trace span together with the entity key and main type
            // before it is thrown.
            try (EntityTraceSpan span = EntityTracer.create("RowDataModel", "init")) {
                span.addLocaleTag("entityKey", entityKey);
                span.addLocaleTag("mainEntityType", mainEntityType);
                span.throwException(e);
                throw e;
            }
        }
    }

    public IDataModel getModel() {
        return this.model;
    }

    public MainEntityType getMainEntityType() {
        return this.mainEntityType;
    }

    /**
     * 获取行数据所属实体标识
     * @return
     */
    public String getSource() {
        return this.entityKey;
    }

    /**
     * 获取行数据模型对应的实体层次
     * @return
     */
    public int getSourceLevel() {
        return IRowHandler.getEntityLevel(this.entityType);
    }

    /**@
     * 获取数据行实体类型标识
     * @return 实体类型标识
     */
    public String getEntityKey() {
        return entityKey;
    }

    /**@
     * 获取数据行实体类型
     * @return 实体类型
     */
    public EntityType getEntityType() {
        return entityType;
    }

    /**@
     * 获取当前活动行
     * @return 行对象
     */
    public Object getActiveRow() {
        return activeRow;
    }

    /**@
     * 设置当前活动行
     * @param activeRow 活动行
     */
    public void setRowContext(DynamicObject activeRow) {

        this.activeRow = activeRow;
    }

    /**
     * 设置当前活动行及行索引
     * @param activeRow 活动行
     * @param rowIndex 行索引
     */
    public void setRowContext(Object activeRow, int rowIndex) {

        this.activeRow = activeRow;
        this.rowIndex = rowIndex;
    }

    /**@
     * 根据成员属性唯一标识，解析实体类型对应的属性类型
     * @param mainType 主实体类型
     * @param var 变量名
     * @return 属性
     */
    public static DynamicProperty findProperty(MainEntityType mainType, String var) {
        // Takes the first property when the search returns several, and null when none match.
        List<DynamicProperty> properties = IMemberValueHandler.findPropertys(mainType, var, false);
        if (properties.isEmpty()) {
            return null;
        } else {
            return properties.get(0);
        }
    }

    /**@
     * 比较两个实体类型的级别，返回值 (e1.level-e2.level)
     * @param e1 比较实体类型1
     * @param e2 比较实体类型2
     * @return 整数值 (e1.level-e2.level)
     */
    public static int compareEntityLevel(EntityType e1, EntityType e2) {

        int level1 = IRowHandler.getEntityLevel(e1);
        int level2 = IRowHandler.getEntityLevel(e2);

        // Example: levels 2 and 1 give 1, and equal levels give 0.
        return level1 - level2;
    }

    public Object get(String var, int rowIndex) {

        // Reads straight from the IDataModel at the given index, bypassing both the handlers and
        // the active row.
        return this.model.getValue(var, rowIndex);
    }

    /**@
     * 获取成员属性值
     * @param var 成员属性名
     * @return 成员属性值
     */
    public Object getValue(String var) {

        IMemberValueHandler varHandler = createValueHander(var);

        Object value = varHandler.getValue(activeRow);

        return value;
    }

    public Boolean tryGetValue(String var, OutValue<Object> value) {

        // Unlike getValue, an unresolvable name returns FALSE instead of throwing, which lets
        // VarValueParser map unknown variables to null.
        IMemberValueHandler varHandler = dctVarHandlers.get(var);
        if (varHandler == null) {
            varHandler = IMemberValueHandler.create(model, this.mainEntityType, this.entityType, var, dctRowHandles);
        }

        if (varHandler == null) {
            return Boolean.FALSE;
        }
        // Re-storing a handler that was already cached changes nothing; this line matters for
        // newly created ones.
        dctVarHandlers.put(var, varHandler);

        Object varValue = varHandler.getValue(activeRow);

        value.set(varValue);

        return Boolean.TRUE;
    }

    /**@
     * 设成员属性值
     * @param var 成员属性名
     * @param value 属性值
     */
    public void setValue(String var, Object value) {

        IMemberValueHandler varHandler = createValueHander(var);

        // Writes using both the active row and the stored row index, so setRowContext(Object, int)
        // should have set both first.
        varHandler.setValue(this.activeRow, this.rowIndex, value);
    }

    private IMemberValueHandler createValueHander(String var) {

        IMemberValueHandler varHandler = dctVarHandlers.get(var);
        if (varHandler != null) {
            return varHandler;
        }

        varHandler = IMemberValueHandler.create(this.model, this.mainEntityType, this.entityType, var, dctRowHandles);
        if (varHandler == null) {

            // An unresolvable name raises KDException, recorded first on a trace span with the
            // variable and entity, so getValue and setValue never receive a null handler.
            KDException e = new KDException(String.format(
                    ResManager.loadKDString("未能找到字段 %1$s，或在当前实体 %2$s 的上下级中不能访问到。", "RowDataModel_1", "bos-entity-metadata", new Object[0]), var,
                    this.entityType.getDisplayName().toString()));

            try (EntityTraceSpan span = EntityTracer.create("RowDataModel", "createValueHander")) {
                span.addLocaleTag("var", var);
                span.addLocaleTag("entity", this.entityType.getName());
                span.addLocaleTag("mainEntityType", this.mainEntityType);
                span.throwException(e);
                throw e;
            }
        }

        dctVarHandlers.put(var, varHandler);

        return varHandler;
    }

}
