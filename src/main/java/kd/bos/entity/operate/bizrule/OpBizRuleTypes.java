/*
 * Holds a list of operation business rule types with a cache timestamp and the languages already
 * loaded, and selects the types that apply to a given app, entity and operation type.
 * filterRuleTypes runs each type through isMyDish for the range, whitelist and blacklist checks.
 * isCacheOverTime judges expiry against an eight-hour window and grants one ten-minute extension
 * the first time it sees expiry. copy duplicates the rule types and carries over the timestamp and
 * the extension flag, but not the loaded languages.
 */
package kd.bos.entity.operate.bizrule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作业务规则类型集合
 */
@SdkPublic
public class OpBizRuleTypes {

    private List<OpBizRuleType> ruleTypes = new ArrayList<>();
    /**
     * 缓存时间
     */
    private Date cacheTime = new Date();
    /**
     * 缓存刷新时间，8小时
     */
    private static final long CACHE_OVERTIME = 1000L * 60 * 60 * 8;
    /**
     * 已加载的语言
     */
    private List<String> loadedLangs = new ArrayList<>(3);

    public OpBizRuleTypes() {
    }

    public OpBizRuleTypes(List<OpBizRuleType> ruleTypes, Date cacheTime) {
        this.ruleTypes = ruleTypes;
        this.cacheTime = cacheTime;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = OpBizRuleType.class)
    public List<OpBizRuleType> getRuleTypes() {
        return ruleTypes;
    }

    public void setRuleTypes(List<OpBizRuleType> ruleTypes) {
        this.ruleTypes = ruleTypes;
    }

    @SimplePropertyAttribute
    public Date getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(Date cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * Turns true at the first expiry that isCacheOverTime sees, so the ten-minute extension is
     * granted once per object; copy passes its value on.
     */
    private AtomicBoolean extendExpired = new AtomicBoolean(false);

    public boolean isCacheOverTime() {
        Date currTime = new Date();
        // A null timestamp is reset to now, so the cache counts as fresh.
        if (cacheTime == null) {
            cacheTime = new Date();
        }
        boolean result = false;
        Function<Date, Boolean> comparetor = new Function<Date, Boolean>() {
            @Override
            public Boolean apply(Date cacheTime) {
                return currTime.getTime() - cacheTime.getTime() > CACHE_OVERTIME;
            }
        };
        // Example: cached at 00:00 and checked at 08:01, the first call moves cacheTime to 00:10
        // and returns true; a later call at 08:05 measures 7h55m from 00:10 and returns false
        // until 08:10 has passed.
        if (comparetor.apply(cacheTime)) {
            if (extendExpired.compareAndSet(false, true)) {
                cacheTime = new Date(cacheTime.getTime() + 10 * 60 * 1000);
                result = true;
            } else {
                result = comparetor.apply(cacheTime);
            }
        }
        return result;
    }

    public List<OpBizRuleType> filterRuleTypes(String appNumber, String entityNumber, String opType) {
        if (ruleTypes == null) {
            return new ArrayList<>(0);
        }

        List<OpBizRuleType> list = new ArrayList<>(ruleTypes.size());
        for (OpBizRuleType ruleType : ruleTypes) {
            // 过滤适用范围
            boolean isMyDish = true;
            // Ranges 1 and 2 match the app numbers and 3 matches the entity number; any other
            // range applies no scope check.
            switch (ruleType.getAppliedRange()) {
                case 1:
                case 2:
                    isMyDish = isMyDish && isMyDish(ruleType.getAppliedAppNumbers(), appNumber);
                    break;
                case 3:
                    isMyDish = isMyDish && isMyDish(ruleType.getAppliedEntityNumber(), entityNumber);
                    break;
                default:
                    break;
            }

            // 过滤操作类型
            if (StringUtils.isNotBlank(opType)) {
                isMyDish = isMyDish && isMyDish(ruleType.getOpWhiteList(), opType);
                if (StringUtils.isNotBlank(ruleType.getOpBlackList())) {
                    isMyDish = isMyDish && !isMyDish(ruleType.getOpBlackList(), opType);
                }
            }

            if (isMyDish) {
                list.add(ruleType);
            }
        }

        return list;
    }

    /**
     * 是否是我的菜？
     */
    private boolean isMyDish(String me, String dish) {
        // 不受约束的，就是我的菜。
        if (StringUtils.isBlank(me)) {
            return true;
        }

        // A blank value to test also counts as a match, so a missing app or entity number never
        // excludes a type.
        if (StringUtils.isBlank(dish)) {
            return true;
        }

        // Example: me "save,submit" and dish "SAVE" match, since each comma-separated entry is
        // compared ignoring case.
        String[] numbers = me.split(",");
        for (String number : numbers) {
            if (StringUtils.equalsIgnoreCase(number, dish)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 拷贝制造一份一模一样的对象（规则类型、缓存时间）
     */
    public OpBizRuleTypes copy() {
        // ruleTypes must be non-null here. The copy shares the same Date instance and starts with
        // an empty loadedLangs.
        OpBizRuleTypes types = new OpBizRuleTypes();
        for (OpBizRuleType it : ruleTypes) {
            types.getRuleTypes().add(it.copy());
        }
        types.cacheTime = cacheTime;
        types.extendExpired.set(extendExpired.get());
        return types;
    }

    /**
     * 是否加载完成？
     */
    public boolean isLoaded(Lang lang) {
        // A null language counts as loaded. Languages are keyed by lang.toString(), and setLoaded
        // skips null and duplicates.
        if (lang == null) {
            return true;
        }
        return loadedLangs.contains(lang.toString());
    }

    /**
     * 设置加载完成。
     */
    public void setLoaded(Lang lang) {
        if ((null != lang)
                && (!loadedLangs.contains(lang.toString()))) {
            loadedLangs.add(lang.toString());
        }
    }

}
