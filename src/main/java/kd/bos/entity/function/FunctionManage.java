/*
 * Builds a function library that maps function names to BOSUDFunction instances created from the
 * run classes listed in FunctionTypes. Instances are created by reflection once per run class and
 * kept in a static cache, so libraries built in the same process share those objects. Each library
 * maps an instance's getName() to the instance. A failed creation is cached as null, so that run
 * class is skipped afterwards, and the error is logged under a per-class and hourly throttle.
 */
package kd.bos.entity.function;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 函数管理
 *
 */
@SdkPublic
public class FunctionManage {

    private static final Log log = LogFactory.getLog(FunctionManage.class);

    // 函数对象缓存（按实现类共享函数对象，减少重复创建函数）
    private static Map<String, BOSUDFunction> cacheFuncExecuters = new HashMap<>(100);

    // 自定义公式扩展函数创建失败列表，防止扩展公式实现类出现异常时，频繁打印日志
    private static Set<String> errFuncExecuters = new HashSet<>(10);

    /**
     * Time in ms of the last throttle reset; null until the first reset.
     */
    private static Long errPrintTime;

    private Map<String, BOSUDFunction> funcMap = new HashMap<>();

    /**
     * 根据标准函数列表构建函数库
     */
    public static FunctionManage get() {
        EntityTraceSpan span = null;
        try {
            // A trace span is opened only in realtime tracing mode, and it is closed in finally
            // even if loading throws.
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create("FunctionManage", "get", EntityTraceHint.getHintDisLinkAPM());
            }
            FunctionTypes functionTypes = FunctionTypes.get();
            return get(functionTypes);
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 根据函数列表定制函数库
     */
    public static FunctionManage get(FunctionTypes functionTypes) {
        FunctionManage funcLib = new FunctionManage();
        for (FunctionType funcType : functionTypes.getFunctionTypes()) {
            // 先根据实现类限定范围
            if (StringUtils.isNotBlank(funcType.getRunClass())) {
                BOSUDFunction func = null;
                // This lock also guards the static error set, since createFuncInstance is called
                // only from inside it.
                synchronized (cacheFuncExecuters) {
                    if (cacheFuncExecuters.containsKey(funcType.getRunClass())) {
                        func = cacheFuncExecuters.get(funcType.getRunClass());
                    }
                    else {
                        func = createFuncInstance(funcType.getRunClass());
                        // A failed creation stores null, so containsKey later returns true and the
                        // class is not instantiated again.
                        cacheFuncExecuters.put(funcType.getRunClass(), func);
                    }
                }

                if (func != null) {
                    // Registered under the instance's own name, so when two run classes report the
                    // same name only the last one stays.
                    funcLib.addFunc(func.getName(), func);
                }
            }
        }
        return funcLib;
    }

    /**
     * 获取所有函数
     */
    public Map<String, BOSUDFunction> getFuncMap() {
        // Returns the live map, so changes made by callers alter this library.
        return this.funcMap;
    }

    /**
     * 添加函数
     */
    public void addFunc(String funcName, BOSUDFunction func) {
        this.funcMap.put(funcName, func);
    }

    /**
     * 添加函数列表
     */
    public void addFuncs(Map<String, BOSUDFunction> funcs) {
        this.funcMap.putAll(funcs);
    }

    /*
     * 创建函数实例
     */
    private static BOSUDFunction createFuncInstance(String funcRunClass) {
        try {
            return (BOSUDFunction) TypesContainer.createInstance(funcRunClass);
        } catch (Throwable exp) {
            // A class's first failure since the set was last reset is logged.
            if (errFuncExecuters.add(funcRunClass)) {
                log.error(exp);
            } else {
                // A repeat failure is logged only when no reset has happened yet or at least
                // 3600000 ms have passed since the last one. The set is then reset to contain just
                // this class. For example, with the last reset at 0 ms, a failure at 3600000 ms is
                // logged and one at 3599999 ms is not.
                if (errPrintTime == null || Long.compare(errPrintTime + 60 * 60 * 1000, System.currentTimeMillis()) <= 0) {
                    errPrintTime = System.currentTimeMillis();
                    errFuncExecuters.clear();
                    errFuncExecuters.add(funcRunClass);
                    log.error(exp);
                }
            }
        }
        // Returns null on failure, and get then leaves that function out of the library.
        return null;
    }
}
