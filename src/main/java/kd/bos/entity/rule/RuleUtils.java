/*
 * Picks, for one raised event, the enabled rules and the actions that fire on it, groups them by
 * the table or field each rule reads from, and pairs each group with the rows it should run
 * against. mapingRulesDataEntites filters each rule's true and false actions by the event's bit
 * mask and copies the rule with only those actions. It then resolves each group's source to an
 * entity under the main entity type and gathers that entity's rows through getDataEntities, which
 * compares levels from getEntityLevel. The other methods turn a client rule into script text:
 * handlePreCondtion wraps condition variables in g('...') and turns and/or into && and ||,
 * getConditionFields pulls those names back out, and handleActions builds call strings from each
 * action entry.
 */
package kd.bos.entity.rule;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;

@SdkPublic
public class RuleUtils {

    private static final Log log = LogFactory.getLog(RuleUtils.class);

    /**
     * Returns null when the rule list is null or empty or there are no event rows. Otherwise it
     * returns one RuleDataEntities per kept rule, and rules with the same getSource share one row
     * list. Results follow HashMap iteration order, not the order of the input rules.
     */
    public static List<RuleDataEntities> mapingRulesDataEntites(IDataModel model,
        RaiseEventType raiseEventType,
        List<AbstractRule> rules, IDataEntityType eventTable,
        List<RowDataEntity> eventDataEntities) {
        if (canShip(rules) || eventDataEntities == null) {
            return null;
        }

        Map<String/* tableid */, List<AbstractRule>> mapRules = new HashMap<>();
        for (AbstractRule rule : rules) {
            if (!rule.isEnabled()) {
                continue;
            }
            // A KFlowRule BR is skipped before its group is created when the event table is a
            // FlexEntityType, so neither a filtered copy nor a converted entry is added for it.
            if (rule instanceof BR && "KFlowRule".equalsIgnoreCase(((BR) rule).getRuleType())
                && eventTable instanceof FlexEntityType) {
                continue;
            }
            // The group is created even when this rule keeps no actions; a group that ends up
            // empty is still resolved below but adds no results.
            List<AbstractRule> lst = mapRules.get(rule.getSource());
            if (lst == null) {
                lst = new ArrayList<>();
                mapRules.put(rule.getSource(), lst);
            }

            List<Map<String, Object>> trueActions = rule.getTrueActions();
            List<Map<String, Object>> falseActions = rule.getFalseActions();
            List<Map<String, Object>> tmpTrueActions = new ArrayList<>();
            List<Map<String, Object>> tmpFalseActions = new ArrayList<>();
            for (Map<String, Object> trueMap : trueActions) {
                // ret is a bit mask of event types, and a missing or empty value counts as 0, so
                // that action never matches. For example, ret 3 keeps the action for an event
                // value of 2 (3 & 2 = 2) but not for 4 (3 & 4 = 0). A non-numeric ret throws
                // NumberFormatException.
                int ret = trueMap.get("ret") == null ? 0
                    : StringUtils.isEmpty(trueMap.get("ret").toString()) ? 0
                        : Integer.parseInt(trueMap.get("ret").toString());
                if ((ret & raiseEventType.getValue()) != 0) {
                    tmpTrueActions.add(trueMap);
                }
            }
            for (Map<String, Object> falseMap : falseActions) {
                int ret = falseMap.get("ret") == null ? 0
                    : StringUtils.isEmpty(falseMap.get("ret").toString()) ? 0
                        : Integer.parseInt(falseMap.get("ret").toString());
                if ((ret & raiseEventType.getValue()) != 0) {
                    tmpFalseActions.add(falseMap);
                }
            }
            // A copy is made only when at least one true or false action survives the filter; the
            // copy gets the filtered lists through its own setters.
            if (!lst.contains(rule) && (tmpTrueActions.size() > 0 || tmpFalseActions.size() > 0)) {
                // The copy is a plain BR unless the rule is a FieldMustInputBR, whose runtime
                // class is instantiated instead. If that fails, the error is logged and the BR is
                // kept.
                AbstractRule tmpRule = new BR();
                if (rule instanceof FieldMustInputBR) {
                    try {
                        tmpRule = rule.getClass().newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                        log.error(e);
                    }
                }

                try {
                    // copyProperties copies the bean properties of rule onto tmpRule. A failure
                    // here is only logged at info level, and the copy is still given the filtered
                    // actions and added.
                    BeanUtils.copyProperties(tmpRule, rule);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    log.info(e.getMessage());
                }
                tmpRule.setTrueActions(tmpTrueActions);
                tmpRule.setFalseActions(tmpFalseActions);
                lst.add(tmpRule);
            }
            // Separately from the filtered copy, a KFlowRule BR is converted and added when its
            // trigger time overlaps the event mask. For ItemAdded events this happens only when
            // the event table is itself a MainEntityType, so one rule can add two entries to the
            // same group.
            if (rule instanceof BR) {
                BR br = (BR) rule;
                String ruleType = br.getRuleType();
                if ("KFlowRule".equalsIgnoreCase(ruleType)) {
                    KR kr = new KR().convertFromBR(br);
                    if ((raiseEventType.getValue() & kr.getTriggerTime()) != 0
                        && (raiseEventType != RaiseEventType.ItemAdded
                            || eventTable instanceof MainEntityType)) {
                        lst.add(kr);
                    }
                }
            }
        }

        List<RuleDataEntities> rets = new ArrayList<>();
        // Walks up the parents of the event table to its MainEntityType; if no ancestor is one,
        // every group gets null DataEntities.
        IDataEntityType mainType = eventTable;
        while (mainType != null && (!(mainType instanceof MainEntityType))) {
            mainType = mainType.getParent();
        }
        for (Map.Entry<String, List<AbstractRule>> entry : mapRules.entrySet()) {
            List<RowDataEntity> dataEntities = null;
            if (mainType != null) {
                String entryKey = entry.getKey();
                Map<String, EntityType> entities =
                    ((MainEntityType) mainType).getAllEntities();
                // A source that is not an entity key is taken to be a field key, and the entity
                // that owns that field is used. An unknown key leaves DataEntities null.
                if (!entities.containsKey(entryKey)) {
                    IDataEntityProperty property = model.getProperty(entryKey);
                    entryKey = property != null ? property.getParent().getName() : null;
                }
                if (entryKey != null) {
                    dataEntities = getDataEntities(model, eventTable, entities.get(entryKey),
                        eventDataEntities);
                }
            }
            // Each rule gets its own RuleDataEntities, but all of them in a group reference the
            // same dataEntities list.
            for (AbstractRule rule : entry.getValue()) {
                RuleDataEntities res = new RuleDataEntities();
                res.DataEntities = dataEntities;
                res.Rule = rule;
                rets.add(res);
            }
        }
        return rets;
    }

    /**
     * A target with the same name as the event table gets a new list holding the event rows.
     * Otherwise the direction comes from getEntityLevel: a deeper target searches down from the
     * event rows, and a shallower one searches up. Different names at equal level return the event
     * list itself, not a copy. Example: an event on an entry (level 1) with a sub entry target
     * (level 2) compares to -1, so GetDownDataEntities is used.
     */
    private static List<RowDataEntity> getDataEntities(IDataModel model,
        IDataEntityType eventTable,
        IDataEntityType targetTable, List<RowDataEntity> eventDataEntities) {
        if (eventTable.getName().equalsIgnoreCase(targetTable.getName())) {
            List<RowDataEntity> list = new ArrayList<>();
            list.addAll(eventDataEntities);
            return list;
        }
        int m = Integer.compare(getEntityLevel(eventTable), getEntityLevel(targetTable));
        if (m < 0) {
            GetDownDataEntities rowsSearch =
                new GetDownDataEntities(model, eventTable, targetTable, eventDataEntities);
            return rowsSearch.getRowDataEntitys();
        }
        if (m > 0) {
            GetUpDataEntities rowsSearch =
                new GetUpDataEntities(model, eventTable, targetTable, eventDataEntities);
            return rowsSearch.getRowDataEntitys();
        }
        return eventDataEntities;
    }

    /**
     * True for a null or empty list.
     */
    private static boolean canShip(List<?> collection) {
        if (collection == null) {
            return true;
        }
        if (collection.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Collects every name wrapped as g('...') in the order it appears, with duplicates kept. The
     * lazy match ends at the first "')", so "g('a.b') && g('c')" yields a.b and c, and g('') is
     * not matched.
     */
    public static String[] getConditionFields(String condition) {
        List<String> fieldlist = new ArrayList<>();
        Pattern pattern = Pattern.compile("g\\(\\'(.+?)\\'\\)");
        Matcher matcher = pattern.matcher(condition);
        while (matcher.find()) {
            fieldlist.add(matcher.group(1));
        }
        String[] arr = new String[fieldlist.size()];
        return fieldlist.toArray(arr);
    }

    // 解析参数规则对象
    public static Map<String, Object> parseRules(ClientBR clientRule,
        Map<String, String> feildIds) {

        // 解析规则
        Map<String, Object> ruleMap = null;

        // 首先解析条件
        ruleMap = new HashMap<>();
        ruleMap.put("condition", handlePreCondtion(clientRule.getPreCondition()));
        // 规则触发时动作
        List<Map<String, Object>> trueActions = clientRule.getTrueActions();
        // Only the true actions are translated, and one action map can expand to several strings,
        // all appended to one flat list in order.
        List<String> actions = new ArrayList<>();
        for (Map<String, Object> bizRuleAction : trueActions) {
            actions.addAll(handleActions(bizRuleAction, feildIds));
        }
        ruleMap.put("actions", actions);

        return ruleMap;
    }

    /**
     * 解析前端传的条件表达式
     * 
     * @param preCondition 条件
     * @return 转换后的条件表达式
     */
    private static String handlePreCondtion(String preCondition) {

        // 匹配修改条件
        String regex = "[\\s|+\\-*/]";
        String[] vars = FormulaEngine.extractVariables(preCondition);
        // Padding with spaces lets a variable at the very start or end meet the lookbehind and
        // lookahead below. Text already wrapped as g('x') is not matched again, because quotes are
        // not delimiters.
        preCondition = " " + preCondition + " ";

        for (String str : vars) {
            String replaceStr = " g('" + str + "') ";
            // The variable must stand between two delimiters (space, |, +, -, * or /), which are kept:
            // " a+b-c " becomes " g('a') + g('b') - g('c') ".
            preCondition = preCondition.replaceAll("(?<=" + regex + ")" + Pattern.quote(str) + "(?=" + regex + ")",
                Matcher.quoteReplacement(replaceStr));
        }
        // 转双引号
        preCondition = preCondition.replace("\"", "'");

        // 修改ad引擎符号，替换为js符号
        preCondition = preCondition.replaceAll(regex + "((?i)and)" + regex, " && ");
        // The delimiter on each side of and/or is consumed along with the word. For example, " a
        // and b " becomes "  g('a')  and  g('b')  " and then, after trimming, "g('a')  &&
        // g('b')".
        preCondition = preCondition.replaceAll(regex + "((?i)or)" + regex, " || ");
        return preCondition.trim();
    }

    /**
     * 处理前传来的动作事件对象
     * 
     * @param rule 前端传的规则对象
     * @param fieldMap 字段映射
     * @return 动作表达式列表
     */
    private static List<String> handleActions(Map<String, Object> rule,
        Map<String, String> fieldMap) {

        // actionClass is read again for each entry in actionList and selects the string shape; an
        // unknown class adds nothing. For example, ClientSetMulPropAction with actionName setProp
        // and prop fieldId f1, propertyName enable, propertyValue true gives setProp('f1',
        // 'enable', 'true').
        List<String> actionLists = new ArrayList<>();
        List<Map<String, Object>> actions = (List<Map<String, Object>>) rule.get("actionList");
        String actionName = rule.get("actionName").toString();

        for (Map<String, Object> actionList : actions) {

            // 根据不同的动作对象返回不同的解析参数
            switch (rule.get("actionClass").toString()) {
                case "ClientSetMulPropAction": {
                    Map<String, Object> prop = (Map<String, Object>) actionList.get("prop");
                    String fieldName = prop.get("fieldId").toString();
                    actionLists.add(actionName + "('" + fieldName + "', '" + prop.get("propertyName")
                        + "', '" + prop.get("propertyValue") + "')");
                    break;
                }
                case "ClientSetPropAction": {
                    Map<String, Object> prop = (Map<String, Object>) actionList.get("prop");
                    String fieldName = prop.get("fieldId").toString();
                    actionLists.add(actionName + "('" + fieldName + "')");
                    break;
                }
                case "ClientSetFieldfmtAction": {
                    Map<String, Object> styles = (Map<String, Object>) actionList.get("style");
                    String fieldName = actionList.get("fieldKey").toString();
                    // Each style key adds its own call: bc, fc, vbc and vfc only when not blank,
                    // while fs and vfs are skipped only when their string form is exactly "0".
                    if (StringUtils.isNotBlank(styles.get("bc"))) {
                        actionLists.add(actionName + "('" + fieldName + "', 'backgroundColor', '"
                            + styles.get("bc") + "')");
                    }
                    if (StringUtils.isNotBlank(styles.get("fc"))) {
                        actionLists.add(actionName + "('" + fieldName + "', 'color', '"
                            + styles.get("fc") + "')");
                    }
                    if (!"0".equals(String.valueOf(styles.get("fs")))) {
                        actionLists.add(actionName + "('" + fieldName + "', 'fontSize', '"
                            + styles.get("fs") + "')");
                    }
                    if (!"0".equals(String.valueOf(styles.get("vfs")))) {
                        actionLists.add(actionName + "('" + fieldName + "', 'valueFontSize', '"
                            + styles.get("vfs") + "')");
                    }
                    if (StringUtils.isNotBlank(styles.get("vbc"))) {
                        actionLists.add(
                            actionName + "('" + fieldName + "', 'valueBackgroundColor', '"
                                + styles.get("vbc") + "')");
                    }
                    if (StringUtils.isNotBlank(styles.get("vfc"))) {
                        actionLists.add(actionName + "('" + fieldName + "', 'valueColor', '"
                            + styles.get("vfc") + "')");
                    }
                    break;
                }
            }
        }
        return actionLists;
    }

    /**
     * A main type is 0, an entry is 1, a sub entry is 2, a link entry is one deeper than its
     * parent, and any other type, including null, is -1. The order of the instanceof tests decides
     * the level of a type that matches more than one of them.
     */
    private static int getEntityLevel(IDataEntityType entityType) {
        int entityLevel = -1;
        if (entityType instanceof MainEntityType) {
            entityLevel = 0;
        } else if (entityType instanceof SubEntryType) {
            entityLevel = 2;
        } else if (entityType instanceof LinkEntryType) {
            LinkEntryType linkEntryType = (LinkEntryType) entityType;
            entityLevel = getEntityLevel((EntityType) linkEntryType.getParent()) + 1;
        } else if (entityType instanceof EntryType) {
            entityLevel = 1;
        } else if (entityType == null) {
            entityLevel = -1;
        }
        return entityLevel;
    }
}
