/*
 * Caches condition variable classes by name in one shared instance and hands out a new object of
 * the cached class on every call. A class is loaded and checked on its first request; any load,
 * type or construction failure surfaces as a KDBizException with variableNotValid and the class
 * name.
 */
package kd.bos.entity.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 条件变量工厂：按类名登记条件变量分析类（IConditionVariableAnalysis）。
 * <p>
 * The classes are registered once; every call gets a new instance, because an analysis keeps the state of the row it
 * analyses (the date range analyses do).
 */
public final class ConditionVariableFactory {

    private static final ConditionVariableFactory INSTANCE = new ConditionVariableFactory();
    private final Map<String, Class<? extends IConditionVariableAnalysis>> classes = new ConcurrentHashMap<>();

    private ConditionVariableFactory() {
    }

    public static ConditionVariableFactory getSingleInstance() {
        return INSTANCE;
    }

    public IConditionVariableAnalysis getOrRegisterVariableInstance(String className) {
        // If load throws, computeIfAbsent records no mapping, so a later call with the same name
        // tries to load again.
        Class<? extends IConditionVariableAnalysis> cls = classes.computeIfAbsent(className, this::load);
        try {
            java.lang.reflect.Constructor<? extends IConditionVariableAnalysis> ctor = cls.getDeclaredConstructor();
            // Lets a non-public no-argument constructor be used; a class without one fails with
            // NoSuchMethodException, rethrown below as KDBizException.
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, BosErrorCode.variableNotValid, className);
        }
    }

    private Class<? extends IConditionVariableAnalysis> load(String className) {
        try {
            Class<?> cls = Class.forName(className);
            // Rejects a class that exists but does not implement IConditionVariableAnalysis,
            // before it can be cached.
            if (!IConditionVariableAnalysis.class.isAssignableFrom(cls)) {
                throw new KDBizException(BosErrorCode.variableNotValid, className);
            }
            return cls.asSubclass(IConditionVariableAnalysis.class);
        } catch (ClassNotFoundException e) {
            throw new KDBizException(e, BosErrorCode.variableNotValid, className);
        }
    }
}
