/*
 * Runs a business rule for a field whose input is required, with a shortcut when the context has
 * no data rows and every variable of the precondition is a property of the main entity type. In
 * that case the precondition is evaluated once against the model's header object, and the header
 * is wrapped as row 0 and handed to either the true or the false actions. Every other case goes to
 * BR's own execute. The two message fields supply the name and key placed into the error raised
 * when none of the precondition's variables are fields of the entity.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.ORMArgInvalidException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FieldMustInputBR extends BR {

    private static final Log log = LogFactory.getLog(FieldMustInputBR.class);
    
    /**
     * 用于构造校验失败的提示信息
     */
    private String fieldKeyForMsg;
    
    /**
     * 用于构造校验失败的提示信息
     */
    private String fieldNameForMsg;

    public FieldMustInputBR() {}

    public FieldMustInputBR(String fieldKeyForMsg, String fieldNameForMsg) {
        this.fieldKeyForMsg = fieldKeyForMsg;
        this.fieldNameForMsg = fieldNameForMsg;
    }

    public String getFieldKeyForMsg() {
        return fieldKeyForMsg;
    }

    public void setFieldKeyForMsg(String fieldKeyForMsg) {
        this.fieldKeyForMsg = fieldKeyForMsg;
    }

    public String getFieldNameForMsg() {
        return fieldNameForMsg;
    }

    public void setFieldNameForMsg(String fieldNameForMsg) {
        this.fieldNameForMsg = fieldNameForMsg;
    }

    /**
     * 使用了EntityTracer
     */
    @Override
    public void execute(RuleExecuteContext executeContext) {
        // The span is closed by try-with-resources on every exit, including the early return and a
        // thrown KDBizException; tags are attached only when the span reports realtime tracing.
        try (EntityTraceSpan span = EntityTracer.create("formrule", "FieldMustInputBR.execute")) {
            if (span.isRealtime()) {
                span.addTag("desc", getDescription());
                span.addTag("preDesc", getPreDescription());
                span.addTag("preCondition", getPreCondition());
                span.addTag("source", getSource());
            }
            BRExecuteContext eContext = (BRExecuteContext) executeContext;
            // Contexts that already carry data rows use BR's normal per-row evaluation; the header
            // shortcut below applies only when the row list is null or empty.
            if ((eContext.getDataEntities() != null && !eContext.getDataEntities().isEmpty()) || !(executeContext instanceof BRExecuteContext)) {
                super.execute(executeContext);
                return;
            }

            // For example, a condition that references only header fields is evaluated once here,
            // while a condition with one variable that getProperty cannot resolve on the main
            // entity type goes to super.execute.
            if (isOnlyHeadFiledCondition((BRExecuteContext)executeContext, this.getPreCondition())) {
                //0.数据准备
                DynamicObject headObj = ((BRExecuteContext)executeContext).getModel().getDataEntity(false);
                // The row model is built over the form model and this rule's source, so the parser
                // can resolve the condition's variables against the header row set below.
                RowDataModel rowModel = new RowDataModel(getSource(), eContext.getModel());
                ExpressionParameter parameter = new ExpressionParameter(getPreCondition(), rowModel);

                List<RowDataEntity> trueDataEntities = new ArrayList<RowDataEntity>(20);
                List<RowDataEntity> falseDataEntities = new ArrayList<RowDataEntity>(20);
                //1.计算前置条件
                parameter.setActiveRow(headObj);
                parameter.setRowIndex(0);
                try {
                    Object expValue;
                    expValue = CalcExprParser.getExpressionValue(parameter);
                    // A null result counts as false, so the header goes to the false actions
                    // rather than being skipped.
                    if ((expValue != null) && (boolean) expValue) {
                        trueDataEntities.add(new RowDataEntity(0, headObj));
                    } else {
                        falseDataEntities.add(new RowDataEntity(0, headObj));
                    }
                }
                catch (ORMArgInvalidException e) {
                    //字段不存在，判断条件语义中的字段是否存在于实体中
                    Map<String, IDataEntityProperty> allFields = eContext.getModel().getDataEntityType().getAllFields();
                    Set<String> vars = parameter.getBOSExpression().getVars();
                    boolean isExistField = false;
                    for (String var : vars) {
                        if (allFields.containsKey(var)) {
                            isExistField = true;
                            break;
                        }
                    }

                    if (!isExistField) {
                        throw new KDBizException(getORMExceptionMsg());
                    }
                }

                //2.执行动作
                if (!trueDataEntities.isEmpty()) {
                    // Actions read their rows from the context, so the list is replaced with the
                    // single header row first; at most one branch runs because the header lands in
                    // one list only.
                    eContext._dataEntities = trueDataEntities;
                    buildTrueActionRuns();
                    executeActions(eContext, trueActionRuns);
                }
                if (!falseDataEntities.isEmpty()) {
                    eContext._dataEntities = falseDataEntities;
                    buildFalseActionRuns();
                    executeActions(eContext, falseActionRuns);
                }
            }
            else {
                super.execute(executeContext);
            }
        }
    }

    /**
     * 校验条件语义中字段是否均为单据头
     * @param condition 规则条件语义
     */
    private boolean isOnlyHeadFiledCondition(BRExecuteContext executeContext, String condition) {
        // Returns false when there is no variable set or no model; an empty variable set, as in a
        // condition with no field references, returns true because the loop finds no miss.
        BOSExpression expr = new BOSExpression(condition);
        Set<String> vars = expr.getVars();
        if (vars != null && executeContext.getModel() != null) {
            MainEntityType mainEntityType = executeContext.getModel().getDataEntityType();
            for (String var : vars) {
                if (mainEntityType.getProperty(var) == null) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * 获取ORM异常提示信息：字段%1$s(%2$s)的必录条件字段不在当前实体的父子层级中，请重新配置。
     */
    private String getORMExceptionMsg() {
        // The template takes the field name first and the key second, so the message shows
        // name(key).
        return String.format(
                ResManager.loadKDString("字段%1$s(%2$s)的必录条件字段不在当前实体的父子层级中，请重新配置。",
                        "FieldMustInputBR_0", "bos-entity-metadata", new Object[0]), fieldNameForMsg, fieldKeyForMsg);
    }

    /**
     * 规则依赖字段中是否含有指定实体的分录字段
     */
    private boolean existEntryDepFld(MainEntityType mainEntityType) {
        // Returns true as soon as a dependency field resolves through findProperty to a property
        // whose parent type's name is itself found on the main entity as an EntryProp; fields that
        // do not resolve are ignored.
        Set<String> fields = getDepFldSet();
        for (String field : fields) {
            IDataEntityProperty fieldProp = mainEntityType.findProperty(field);
            if (fieldProp != null) {
                IDataEntityType parent = fieldProp.getParent();
                if (parent != null && mainEntityType.findProperty(parent.getName()) instanceof EntryProp) {
                    return true;
                }
            }
        }
        return false;
    }

}
