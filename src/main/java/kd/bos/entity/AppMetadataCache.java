/*
 * Static two-level lookup for application metadata. Each read first asks AppMetadataLocalCache; on
 * a miss it loads from a pluggable IEntityMetaDataProvider or from MetadataService, then writes
 * the result back to the local cache. Single apps and per-app menu lists come from the provider,
 * which is chosen lazily on first use. The full maps of apps, menus and id-to-number pairs come
 * from MetadataService as JSON and are deserialised here. Methods that accept either an id or a
 * number first turn it into the number, which is the key used by the number-based lookups.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 *  应用元数据全局缓存
 *  先读取本地缓存,读不到时通过提供者加载,并写回本地缓存
 * </pre>
 *
 */
@KSObject
@SdkPublic
public class AppMetadataCache {

	/**
	 * Matches any lowercase ASCII letter; the id-or-number checks treat its absence as a sign of
	 * an id.
	 */
	private static final String REGEX = "[a-z]";
	
	static Log logger = LogFactory.getLog(AppMetadataCache.class);
	
	/**
	 * Chosen lazily by getProvider unless setProvider installs one first.
	 */
	private static IEntityMetaDataProvider provider;
	
	/**
	 * 获取应用元数据缓存提供者
	 * @return 提供者
	 */
	public static IEntityMetaDataProvider getProvider() {
		// The first call decides: the shared-metadata provider when ShareMetaUtil enables it,
		// otherwise a new EntityMetadataProvider; later calls reuse that choice.
		if (provider == null) {
			if (ShareMetaUtil.enableShareMeta())
				provider = ShareMetaUtil.getEntityMetaDataProvider();
			else
				provider = new EntityMetadataProvider();
		}
		return provider;
	}
	
	/**
	 * 在容器中设置提供者
	 * @param pro 提供者
	 */
	public static void setProvider(IEntityMetaDataProvider pro) {
		// Replaces the provider for all later lookups; passing null makes the next getProvider
		// call choose again.
		provider = pro;
	}
	
	/**
	 * 根据应用id获取应用编码
	 * @param id 应用id
	 * @return 应用编码
	 */
	public static String getAppNumberById(String id) {
		return getProvider().getAppNumberById(id);
	}
	/**
	 * 根据应用编码获取应用信息
	 * @param number 应用编码
	 * @return 应用信息
	 */
	public static AppInfo getAppInfoByNumber(String number) {
		//本地缓存
		AppInfo appInfo = AppMetadataLocalCache.getAppInfo(number);
		if (appInfo != null) {
			return appInfo;
		}
		//从提供者加载
		appInfo = getProvider().getAppInfo(number);
		// Null results are not cached, so an unknown number reaches the provider on every call.
		if (appInfo != null) {
			AppMetadataLocalCache.putAppInfo(number, appInfo);
		}
		return appInfo;
	}	
	
	/**
	 * 获取所有应用信息
	 * @return 应用信息
	 */
	public static Map<String, AppInfo> getAllAppInfo() {
		
		Map<String, AppInfo> appInfoMap = AppMetadataLocalCache.getAllAppInfo();
		
		// An empty local map also counts as a miss.
		if (appInfoMap == null || appInfoMap.isEmpty()) {
			
			MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
			Map<String, String> appInfos = metadataService.loadAllAppInfo();
			
			// An empty service result returns a new empty map without caching it, so the next call
			// asks the service again.
			if (CollectionUtils.isEmpty(appInfos)) {
				
				return new LinkedHashMap<>(0);
			}
			
			appInfoMap = new LinkedHashMap<>(appInfos.size());
			
			for (Entry<String, String> entry : appInfos.entrySet()) {
				
				// Each value is one app as JSON; the LinkedHashMap keeps the service's iteration
				// order.
				AppInfo appInfo = (AppInfo) SerializationUtils.fromJsonString(entry.getValue(), AppInfo.class);
				appInfoMap.put(entry.getKey(), appInfo);
			}
			
			AppMetadataLocalCache.putAllAppInfo(appInfoMap);			
		}
		return appInfoMap;
	}

	/**
	 * 获取可见并且可用的应用信息
	 * @return 应用信息
	 */
	public static Map<String, AppInfo> getVisibleAndEnableAppInfos() {
		Map<String, AppInfo> allAppInfo = getAllAppInfo();
		// The result is a HashMap, so the order from getAllAppInfo is lost.
		Map<String, AppInfo> appInfoMap = new HashMap<>(allAppInfo.size());
		Set<Entry<String, AppInfo>> set = allAppInfo.entrySet();
		for (Entry<String, AppInfo> entry : set) {
			AppInfo appInfo = entry.getValue();
			// Keeps apps with deploy status "2" that are also visible; a null status fails the
			// check because equals is called on the literal.
			if ("2".equals(appInfo.getDeployStatus()) && appInfo.isVisible()) {
				appInfoMap.put(entry.getKey(), appInfo);
			}
		}
		return appInfoMap;
	}


	/**
	 * 根据应用id或者应用number获取应用信息
	 * @param appId 应用id或number
	 * @return 应用信息
	 */
	public static AppInfo getAppInfo(String appId) {
		
		if(StringUtils.isNotBlank(appId)) {
			// Example: "gl" has a lowercase letter and is at most 10 characters, so it is used as
			// a number directly; "ABC123" has no lowercase letter and is looked up as an id. If
			// that lookup returns blank, the original string is kept. Blank input skips this step.
			Pattern pattern = Pattern.compile(REGEX);
			Matcher matcher = pattern.matcher(appId);
			//长度超过10或不含小写字母时视为应用id,转换为应用编码
			if(appId.length() > 10 || !matcher.find()) {
				String number = getAppNumberById(appId);
				if(StringUtils.isNotBlank(number)) {
					appId = number;
				}
			}
		}
		
		return getAppInfoByNumber(appId);
	}
	
	/**
	 * 根据应用编码和菜单id获取应用菜单信息
	 * @param appId 应用id
	 * @param menuId 菜单id
	 * @return 应用菜单信息
	 */
	public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
		
		if(StringUtils.isNotBlank(appId)) {
			Pattern pattern = Pattern.compile(REGEX);
			Matcher matcher = pattern.matcher(appId);
			//长度超过10或不含小写字母时视为应用id,转换为应用编码
			if(appId.length() > 10 || !matcher.find()) {
				String number = getAppNumberById(appId);
				if(StringUtils.isNotBlank(number)) {
					appId = number;
				}
			}
		}
		// Same id-or-number rule as getAppInfo runs before the menu lookup.
		return getAppMenuInfoByAppNumAndMenuId(appId, menuId);
	}

	/**
	 * 根据应用编码和菜单id获取应用菜单信息
	 * @param appNum 应用编码
	 * @param menuId 菜单id
	 * @return 应用菜单信息
	 */
	public static AppMenuInfo getAppMenuInfoByAppNumAndMenuId(String appNum, String menuId) {
		//本地缓存
		AppMenuInfo menuInfo = AppMetadataLocalCache.getAppMenuInfo(appNum, menuId);
		if(menuInfo != null) {
			return menuInfo;
		}
		//从提供者加载
		List<AppMenuInfo> menus = getProvider().getAppMenusInfoByAppId(appNum);
		// A miss loads the app's whole menu list, caches it, then reads the single menu back from
		// the local cache; a null list leaves the result null.
		if (menus != null) {
			AppMetadataLocalCache.putAppMenusInfo(appNum, menus);
			menuInfo = AppMetadataLocalCache.getAppMenuInfo(appNum, menuId);
		}
		return menuInfo;
	}
	
	/**
	 * 根据id或编码获取应用菜单信息
	 * @param appId 应用id
	 * @return 应用菜单信息
	 */
	public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
		if(StringUtils.isNotBlank(appId)) {
			Pattern pattern = Pattern.compile(REGEX);
			Matcher matcher = pattern.matcher(appId);
			//长度超过10或不含小写字母时视为应用id,转换为应用编码
			if(appId.length() > 10 || !matcher.find()) {
				String number = getAppNumberById(appId);
				if(StringUtils.isNotBlank(number)) {
					appId = number;
				}
			}
		}
		
		return getAppMenusInfoByAppNum(appId);
	}
	
	/**
	 * 根据编码获取应用菜单信息
	 * @param appNum 应用编码
	 * @return 应用菜单信息
	 */
	public static List<AppMenuInfo> getAppMenusInfoByAppNum(String appNum) {
		// Only null counts as a miss here; an empty cached list is returned as is.
		List<AppMenuInfo> menus = AppMetadataLocalCache.getAppMenusInfoByAppId(appNum);
		if (menus != null) {
			return menus;
		}
		menus = getProvider().getAppMenusInfoByAppId(appNum);
		if(menus != null) {
			AppMetadataLocalCache.putAppMenusInfo(appNum, menus);
		}
		return menus;
	}

	/**
	 * 获取应用菜单信息
	 * @return 应用菜单信息
	 */
	public static Map<String, List<AppMenuInfo>> getAllAppMenus() {
		// Unlike getAllAppInfo, only a null map reloads, and an empty service result is cached
		// below and served on later calls.
		Map<String, List<AppMenuInfo>> menus = AppMetadataLocalCache.getAllAppMenusInfo();
		if (menus != null) {
			return menus;
		}
		MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
		Map<String, String> appMenusInfos = metadataService.loadAllAppMenusInfo();
		
		if (CollectionUtils.isEmpty(appMenusInfos)) {
			menus = new LinkedHashMap<>(0);
		}
		else {
		
			menus = new LinkedHashMap<>(appMenusInfos.size());
		
			for (Entry<String, String> entry : appMenusInfos.entrySet()) {
			
				List<AppMenuInfo> appMenusInfo = SerializationUtils.fromJsonStringToList(entry.getValue(), AppMenuInfo.class);
				menus.put(entry.getKey(), appMenusInfo);
			}
		}
		
		AppMetadataLocalCache.putAllAppMenusInfo(menus);
		return menus;
	}

	/**
	 * 获取应用编码信息
	 * @return id编码键值对
	 */
	public static Map<String, String> getAppNumbers(){
		Map<String, String> idNumberMap = AppMetadataLocalCache.getAppNumbers();
		if(null != idNumberMap) {
			return idNumberMap;
		}
		MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
		Map<String, String> map = metadataService.getAppNumbers();
		// A null or empty service result becomes an empty map, which is cached, so the service is
		// not asked again until the cache is removed.
		if(CollectionUtils.isEmpty(map)) {
			idNumberMap = new LinkedHashMap<>(0);
		}
		else {
			idNumberMap = map;
		}
		AppMetadataLocalCache.putAppNumbers(idNumberMap);
		return idNumberMap;
	}
	
	/***
	 * 删除本地缓存和远程缓存
	 */
	public static void removeCache() {
		//删除本地缓存
		AppMetadataLocalCache.clear();
		//删除远程缓存
		AppMetaRedisCacheUtils.clearAppCache();
		AppMetaRedisCacheUtils.clearMenuCache();
		AppMetaRedisCacheUtils.clearNumberCache();
		//记录日志
		DebugLog debugLog = new DebugLog(AppMetadataCache.class.getName());
		debugLog.info("removeCache", "App cache is removed.");
	}
	
	/***
	 * 删除本地缓存
	 */
	public static void removeAppmetaLocalCache(String appId) {
		// A call with a single String picks this overload over the varargs one under Java overload
		// resolution.
		AppMetadataLocalCache.remove(appId);

	}

	/***
	 * 批量删除本地缓存
	 * @param appIds 应用id列表
	 */
	public static void removeAppmetaLocalCache(String... appIds) {
		AppMetadataLocalCache.remove(appIds);
	}
	
}
