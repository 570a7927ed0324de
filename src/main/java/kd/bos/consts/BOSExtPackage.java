/*
 * Builds the list of extension package numbers from two sources. One is a fixed preset set, filled
 * once in the static initializer. The other, added at call time, is "app_" plus each non-blank
 * application id reported by the running node and each id listed in the registedAppIds system
 * property. getExtPackageNumbers does this merge inside a loader handed to ThreadCache under one
 * key, so the thread cache keeps the merged array rather than rebuilding it on every call. The
 * preset set is only written in the static initializer.
 */
package kd.bos.consts;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 *	扩展组件包
 * </pre>
 * 
 */
@SdkPublic
public class BOSExtPackage {

    private static final Log LOG = LogFactory.getLog(BOSExtPackage.class);
    /**
     * Thread-cache key under which getExtPackageNumbers stores its merged array.
     */
    private static final String THREAD_CACHE_KEY_EXT_PACKAGE_NUMBERS = "bos_ext_package_numbers";

	/**
	 * 应用扩展的组件包ID生成规则: APP前缀(app_)+应用ID
	 *
	 */
    private static final String APP="app_";

	/**
	 * ISV类型：产品版，行业版，定制版
	 *
	 */
    private static final String[] EXT_ISV_TYPE = {"product","industry","custom"};


	/**
	 * 预置的扩展组件包
	 *
	 */
    private static final Set<String> EXT_PACKAGE_NUMBERS = new HashSet<>();

    static {
        EXT_PACKAGE_NUMBERS.add("bos");
        EXT_PACKAGE_NUMBERS.add("botp");
        EXT_PACKAGE_NUMBERS.add("bd");
        EXT_PACKAGE_NUMBERS.add("data");
        EXT_PACKAGE_NUMBERS.add("drp");
        EXT_PACKAGE_NUMBERS.add("occ");
        EXT_PACKAGE_NUMBERS.add("fi");
        EXT_PACKAGE_NUMBERS.add("hr");
        EXT_PACKAGE_NUMBERS.add("scb");
        EXT_PACKAGE_NUMBERS.add("scm");
        EXT_PACKAGE_NUMBERS.add("pur");
        EXT_PACKAGE_NUMBERS.add("scmc");
        EXT_PACKAGE_NUMBERS.add("ssc");
        EXT_PACKAGE_NUMBERS.add("isc");
        EXT_PACKAGE_NUMBERS.add("tmc");
        EXT_PACKAGE_NUMBERS.add("mmc");
        EXT_PACKAGE_NUMBERS.add("ai");
        EXT_PACKAGE_NUMBERS.add("bsc");
        EXT_PACKAGE_NUMBERS.add("imc");
        EXT_PACKAGE_NUMBERS.add("barcc");

		// 组件包前缀是app_的
		EXT_PACKAGE_NUMBERS.add("app_fa");
		EXT_PACKAGE_NUMBERS.add("app_ai");
		EXT_PACKAGE_NUMBERS.add("app_gl");
		EXT_PACKAGE_NUMBERS.add("app_fibd");
		EXT_PACKAGE_NUMBERS.add("app_aef");
		EXT_PACKAGE_NUMBERS.add("app_task");
		EXT_PACKAGE_NUMBERS.add("app_ssc");
		EXT_PACKAGE_NUMBERS.add("app_ap");
		EXT_PACKAGE_NUMBERS.add("app_ar"); 
		
        EXT_PACKAGE_NUMBERS.add("imsc");
        EXT_PACKAGE_NUMBERS.add("rptcommon");

    }

	/**
	 * 	<pre>
	 * 		结果缓存在线程缓存中
	 *	</pre>
	 * @return 扩展组件包列表信息
	 */
	public static String[] getExtPackageNumbers() {
		// 预置扩展包加上当前节点的appIds对应的扩展包
		String[] extPackageNumbers = ThreadCache.get(THREAD_CACHE_KEY_EXT_PACKAGE_NUMBERS,
				new CacheLoader<String[]>() {
					@Override
					public String[] load() {
						// A fresh set per load leaves the static preset set unchanged and drops
						// duplicates: preset "app_gl" plus node app id "gl" still gives "app_gl"
						// only once.
						Set<String> numbers = new HashSet<>();
						numbers.addAll(EXT_PACKAGE_NUMBERS);
						String[] appIds = Instance.getAppIds();
						String instanceAppIds = null;
						if (appIds != null) {
							for (String appId : appIds) {
								if (StringUtils.isNotBlank(appId)) {
									numbers.add(APP + appId);
								}
							}
							// Kept only for the log line; stays null when the node reports no app
							// ids.
							instanceAppIds = StringUtils.join(appIds, ",");
						}

						// 再加上集群注册的
						String strAppIds = System.getProperty("registedAppIds");
						if (StringUtils.isNotBlank(strAppIds)) {
							// The property is comma-separated, so "fa,gl" adds "app_fa" and
							// "app_gl"; blank pieces are skipped by the check below.
							appIds = StringUtils.split(strAppIds, ",");
							for (String appId : appIds) {
								if (StringUtils.isNotBlank(appId)) {
									numbers.add(APP + appId);
								}
							}
						}

						LOG.info(String.format("当前节点appIds: %s; 集群注册appIds: %s", instanceAppIds, strAppIds));

						// The array comes from a HashSet, so element order is unspecified and
						// callers must not rely on position.
						return numbers.toArray(new String[0]);
					}
				});

		return extPackageNumbers;
	}
	
}
