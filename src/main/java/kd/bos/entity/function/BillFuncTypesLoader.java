/*
 * Loads billing-function definitions from per-cloud XML resources on the classpath and merges them
 * into one FunctionTypes. For each extension package number it resolves a resource named after the
 * lowercased number, parses it, and stores the parsed instance in a static map keyed by that
 * number. Both public methods are synchronized on the class, which serialises their access to that
 * shared map.
 */
package kd.bos.entity.function;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.bos.consts.BOSExtPackage;
import kd.bos.entity.operate.OpDefinitionSource;
import kd.sdk.annotation.SdkPublic;

/**
 * 账单计费公式加载类,用于加载 XML 中维护的业务云账单计费函数数据.<br>
 * XML 路径:业务云函数类型文件.
 *
 */
@SdkPublic
public class BillFuncTypesLoader {

    /** 函数类型路径 */
    private static final String FUNC_PATH = "/BillFuncTypes_";

    /** 函数类型结尾后缀 */
    private static final String FUNC_END_SUFFIX = ".xml";

    /** 业务云账单计费函数缓存 */
    private static final Map<String, FunctionTypes> BIZ_CLOUD_FUNCTION_CACHE = new HashMap<>();

    /**
     * 用于加载云应用下的账单计费函数.<br>
     * XML 命名:BillFuncTypes_{云编码小写}.xml.<br>
     *
     * @return 账单计费函数
     */
    public static synchronized FunctionTypes loadBizCloudFuncTypes() {
        // Each call returns a new container, but the groups and types added to it are those of the
        // cached per-cloud instances, so callers share those objects.
        FunctionTypes functionTypes = new FunctionTypes();

        for (String cloudNumber : BOSExtPackage.getExtPackageNumbers()) {
            FunctionTypes appFunctionTypes = loadFunctionBy(cloudNumber, true);
            if (null != appFunctionTypes) {
                for (FunctionType type : appFunctionTypes.getFunctionTypes()) {
                    // Marks every type of the cached instance as XML-sourced from this cloud; this
                    // writes into the shared cached objects.
                    type.setSrcType(OpDefinitionSource.XML);
                    type.setSrcApp(cloudNumber);
                }
                functionTypes.getFunctionGroups().addAll(appFunctionTypes.getFunctionGroups());
                functionTypes.getFunctionTypes().addAll(appFunctionTypes.getFunctionTypes());
            }
        }

        return functionTypes;
    }

    /**
     * 用于加载云应用下的账单计费函数,无缓存.<br>
     * XML 命名:BillFuncTypes_{云编码小写}.xml.<br>
     *
     * @return 账单计费函数, 不共享同一个实例
     */
    public static synchronized FunctionTypes loadBizCloudFuncTypesNoCache() {
        FunctionTypes functionTypes = new FunctionTypes();

        for (String cloudNumber : BOSExtPackage.getExtPackageNumbers()) {
            // Passing false forces a reparse. The fresh instance still replaces the cached one,
            // and unlike in the cached variant its types get no source type or app.
            FunctionTypes appFunctionTypes = loadFunctionBy(cloudNumber, false);
            if (null != appFunctionTypes) {
                functionTypes.getFunctionGroups().addAll(appFunctionTypes.getFunctionGroups());
                functionTypes.getFunctionTypes().addAll(appFunctionTypes.getFunctionTypes());
            }
        }

        return functionTypes;
    }

    private static FunctionTypes loadFunctionBy(String cloudNumber, boolean enableCache) {
        FunctionTypes functionTypes = BIZ_CLOUD_FUNCTION_CACHE.get(cloudNumber);
        // A cached null is never returned, so a cloud without a file is looked up again on every
        // call.
        if (enableCache && null != functionTypes) {
            return functionTypes;
        }

        // For cloud number ABC this gives /BillFuncTypes_abc.xml, a path resolved from the
        // classpath root.
        String functionFile = FUNC_PATH + cloudNumber.toLowerCase() + FUNC_END_SUFFIX;
        URL url = FunctionTypes.class.getResource(functionFile);
        functionTypes = FunctionTypes.get(url, false);
        BIZ_CLOUD_FUNCTION_CACHE.put(cloudNumber, functionTypes);
        return functionTypes;
    }
}
