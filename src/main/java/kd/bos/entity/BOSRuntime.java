package kd.bos.entity;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BOSRuntime {

	private static long extendsVersion = 0;

	/**
	 * 记录当前版本信息
	 */
	public static String getVersion() {
		// A nonzero extension version is appended directly, e.g. 5 gives "1.1.6345".
		return "1.1.634" + (extendsVersion == 0 ? "" : extendsVersion);
	}

	/**
	 * 记录动态元数据版本信息
	 *
	 * @param version
	 */
	public static void setExtendsVersion(long version) {
		BOSRuntime.extendsVersion = version;
	}

	/**
	 * 元数据和平台运行版本比较
	 *
	 * @param bosVersion
	 * @return true: bosVersion < Curent platform version
	 */
	public static boolean checkBosVersionExpire(String bosVersion) {
		if (StringUtils.isBlank(bosVersion)) {
			return true;
		}
		// Compares only a prefix as long as the current version, as strings (a shorter input as a
		// whole). A blank input counts as expired.
		String subvertion = bosVersion.substring(0, Math.min(bosVersion.length(), getVersion().length()));
		return subvertion.compareTo(getVersion()) < 0;
	}
	public static boolean isBOSCloud(String cloudId) {
		return "83bfebc8000008ac".equals(cloudId) || "83bfebc800000bac".equals(cloudId) || "18Y30L1D2HS4".equals(cloudId);
	}

	/**
	 * Returns false when no app info is cached for the id.
	 */
	public static boolean isBOSApp(String appId) {
		AppInfo appInfo = EntityMetadataCache.getAppInfo(appId);
		if (appInfo != null)
			return isBOSCloud(appInfo.getCloudId());
		return false;
	}
}
