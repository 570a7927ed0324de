/*
 * Reads the tab-layout switch from cached custom parameters through the parameter reader service
 * and reports it as a boolean, defaulting to off.
 */
package kd.bos.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.ServiceSvcFactory;

/**
 * <h1>页签布局参数开关查询</h1>
 *
 */
public class TabLayoutUtil {

    /**
     * 页签布局参数开关
     */
    private static final String TABLAYOUT_ENABLE = "bos_tablayout_enable";


    /**
     * 查询自定义参数bos_tablayout_enable, true开启,其余都代表关闭
     *
     * @return true返回开启, false返回关闭
     */
    public static boolean enable() {
        CustomParam customParam = new CustomParam();
        Set<String> keys = new HashSet<>();
        keys.add(TABLAYOUT_ENABLE);
        // Limits the cache lookup to the single tab-layout key.
        customParam.setSearchKeySet(keys);
        IParameterReaderService parameterReaderService = ServiceSvcFactory.getService(IParameterReaderService.class);
        // Without a registered reader service the switch counts as off instead of failing.
        if (parameterReaderService == null) {
            return false;
        }
        Map<String, String> paramData = parameterReaderService.loadCustomParameterFromCache(customParam);
        // A null map or missing key gives false, and parseBoolean accepts only "true" in any case,
        // so "TRUE" enables while "1" or "yes" disables.
        return paramData != null && paramData.containsKey(TABLAYOUT_ENABLE) ? Boolean.parseBoolean(paramData.get(TABLAYOUT_ENABLE)) : false;
    }
}
