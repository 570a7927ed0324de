/*
 * Supplies values used for page model caching: an id joining the cluster name and the current
 * request's account id with a dot, and a timeout in seconds. The timeout starts at 36000, ten
 * hours, and the static block hands ConfigurationUtil a callback that overwrites it with values
 * for formModel.cacheKeyTimeout.
 */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;
import kd.bos.instance.Instance;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public final class CacheKeyUtil {

    private static final int DEFAULT_KEY_TIMEOUT = 10 * 60 * 60;
    private static final String DEFAULT_TIMEOUT_KEY = "formModel.cacheKeyTimeout";

    private static int pageCacheKeyTimeout = DEFAULT_KEY_TIMEOUT;

    static {
        ConfigurationUtil.observeInteger(DEFAULT_TIMEOUT_KEY, DEFAULT_KEY_TIMEOUT, value -> pageCacheKeyTimeout = value);
    }

    /**
     * 拼接集群名和账户 ID 生成一个唯一标识
     * @return String
     */
    public static String getAcctId(){
        return new StringBuilder(64).append(Instance.getClusterName()).append('.').
                append(RequestContext.get().getAccountId()).toString();
    }

    /**
     * 页面模型缓存超时时长
     */
    public static int getPageCacheKeyTimeout(){
        return pageCacheKeyTimeout;
    }


}
