/*
 * Keeps application metadata in in-process memory caches, split by account and by the current app
 * group. Whole-collection maps live in one account-wide cache, obtained with the request's account
 * id. These are all apps, all app menus and the app id-to-number map, and their keys carry a group
 * prefix unless the group is the default one. Per-app data is a ConcurrentSkipListMap stored under
 * a key built from type, group and app id, in a cache whose region ShareMetaUtil may narrow per
 * app. That map holds the AppInfo under the lowercased app id, each menu under its own id, and a
 * "<appid>.menus" flag. Both remove methods clear the account-wide cache before dropping per-app
 * maps.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.ShareMetaAppConfigService;
import kd.bos.sharemeta.ShareMetaUtil;

import org.jetbrains.annotations.NotNull;

class AppMetadataLocalCache {
   private static final String REGION = "appmeta";
   private static final String MENUS = ".menus";
   static Log logger = LogFactory.getLog(AppMetadataLocalCache.class);
   /**
    * Shared settings for every cache this class creates; the static block below sets timeout 43200
    * and at most 10000 items.
    */
   private static final CacheConfigInfo info = new CacheConfigInfo();

   /**
    * Returns whatever putAllAppInfo stored under the current group's key, or null if nothing is
    * cached there.
    */
   public static Map<String, AppInfo> getAllAppInfo() {
      LocalMemoryCache cache = getLocalCache();
      String key = makeCacheKey(RuntimeMetaType.App);
      return (Map)cache.get(key);
   }

   static void putAllAppInfo(Map<String, AppInfo> map) {
      LocalMemoryCache cache = getLocalCache();
      String key = makeCacheKey(RuntimeMetaType.App);
      cache.put(key, map);
   }

   public static Map<String, List<AppMenuInfo>> getAllAppMenusInfo() {
      LocalMemoryCache cache = getLocalCache();
      String type = makeCacheKey(RuntimeMetaType.AppMenu);
      return (Map)cache.get(type);
   }

   static void putAllAppMenusInfo(Map<String, List<AppMenuInfo>> map) {
      LocalMemoryCache cache = getLocalCache();
      String type = makeCacheKey(RuntimeMetaType.AppMenu);
      cache.put(type, map);
   }

   /**
    * Per-app maps store AppInfo under the lowercased id, so the lookup lowercases too; a null
    * appId or an absent map yields null.
    */
   public static AppInfo getAppInfo(String appId) {
      String key = makeCacheKey(RuntimeMetaType.App, appId);
      ConcurrentSkipListMap<String, Object> cache = (ConcurrentSkipListMap)getLocalCache(appId).get(key);
      return cache != null && appId != null ? (AppInfo)cache.get(appId.toLowerCase(Locale.ENGLISH)) : null;
   }

   /**
    * Rebuilds the menu list from the per-app map. The list is built only when the "<appid>.menus"
    * flag is TRUE. It takes every entry except the AppInfo key and the flag key, and it logs and
    * skips values that are not AppMenuInfo.
    */
   public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
      String key = makeCacheKey(RuntimeMetaType.App, appId);
      ConcurrentSkipListMap<String, Object> cache = (ConcurrentSkipListMap)getLocalCache(appId).get(key);
      if (cache == null) {
         return null;
      } else {
         List<AppMenuInfo> menus = null;
         String lowerAppId = appId == null ? null : appId.toLowerCase(Locale.ENGLISH);
         // Without the flag, menus stays null, so callers can tell an unloaded menu set (null)
         // from a loaded but empty one (empty list).
         if (cache.get(lowerAppId + ".menus") != null && (Boolean)cache.get(lowerAppId + ".menus")) {
            menus = new ArrayList();
            Iterator<Entry<String, Object>> entryIterator = cache.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Entry<String, Object> entry = entryIterator.next();
               String mapKey = entry.getKey();
               if (!lowerAppId.equals(mapKey) && !mapKey.equals(lowerAppId + ".menus")) {
                  if (entry.getValue() instanceof AppMenuInfo) {
                     AppMenuInfo menu = (AppMenuInfo)entry.getValue();
                     menus.add(menu);
                  } else {
                     logger.warn("应用为:" + appId + "，其菜单元数据有误：" + mapKey);
                  }
               }
            }
         }

         // The skip-list iterates in key order, meaning menu id order, so the list is re-sorted by
         // ascending seq; for example, seqs 3, 1, 2 come out as 1, 2, 3.
         if (menus != null && menus.size() > 0) {
            Collections.sort(menus, new Comparator<AppMenuInfo>() {
               public int compare(AppMenuInfo arg0, AppMenuInfo arg1) {
                  return arg0.getSeq() - arg1.getSeq();
               }
            });
         }

         return menus;
      }
   }

   /**
    * Blank appId or menuId returns null; the menu id is used as the key exactly as given, just as
    * putAppMenusInfo stores menus via getId().
    */
   public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
      if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(menuId)) {
         String key = makeCacheKey(RuntimeMetaType.App, appId);
         ConcurrentSkipListMap<String, Object> cache = (ConcurrentSkipListMap)getLocalCache(appId).get(key);
         if (cache == null) {
            return null;
         } else {
            AppMenuInfo menu = (AppMenuInfo)cache.get(menuId);
            return menu;
         }
      } else {
         return null;
      }
   }

   /**
    * Read-modify-write: it takes the existing per-app map or starts a new one, adds the AppInfo
    * under the lowercased id, then puts the map back so a new map gets cached. appId must be
    * non-null because of toLowerCase.
    */
   public static void putAppInfo(String appId, AppInfo appInfo) {
      String key = makeCacheKey(RuntimeMetaType.App, appId);
      ConcurrentSkipListMap<String, Object> cache = (ConcurrentSkipListMap)getLocalCache(appId).get(key);
      if (cache == null) {
         cache = new ConcurrentSkipListMap();
      }

      if (!appId.equals(appId.toLowerCase(Locale.ENGLISH))) {
         appId = appId.toLowerCase(Locale.ENGLISH);
      }

      cache.put(appId, appInfo);
      getLocalCache(appId).put(key, cache);
   }

   @Deprecated
   public static void putAppMenusInfo(String appId, List<AppMenuInfo> menus) {
      String key = makeCacheKey(RuntimeMetaType.App, appId);
      ConcurrentSkipListMap<String, Object> cache = (ConcurrentSkipListMap)getLocalCache(appId).get(key);
      if (cache == null) {
         cache = new ConcurrentSkipListMap();
      }

      if (menus != null) {
         if (!appId.equals(appId.toLowerCase(Locale.ENGLISH))) {
            appId = appId.toLowerCase(Locale.ENGLISH);
         }

         cache.put(appId + ".menus", Boolean.TRUE);
         Iterator<AppMenuInfo> menuIterator = menus.iterator();

         while(menuIterator.hasNext()) {
            AppMenuInfo menu = menuIterator.next();
            cache.put(menu.getId(), menu);
         }
      }

      getLocalCache(appId).put(key, cache);
   }

   /**
    * The key is "idnumber" in the default group, otherwise "<group>_idnumber"; for example, group
    * g1 gives "g1_idnumber". putAppNumbers uses the same rule.
    */
   static Map<String, String> getAppNumbers() {
      LocalMemoryCache cache = getLocalCache();
      String cacheKey = null;
      String appGroup = AppGroupUtils.getCurrentAppGroup();
      if ("defaultGroup".equals(appGroup)) {
         cacheKey = "idnumber";
      } else {
         cacheKey = String.format("%s_%s", appGroup, "idnumber");
      }

      return (Map)cache.get(cacheKey);
   }

   static void putAppNumbers(Map<String, String> map) {
      LocalMemoryCache cache = getLocalCache();
      String cacheKey = null;
      String appGroup = AppGroupUtils.getCurrentAppGroup();
      if ("defaultGroup".equals(appGroup)) {
         cacheKey = "idnumber";
      } else {
         cacheKey = String.format("%s_%s", appGroup, "idnumber");
      }

      cache.put(cacheKey, map);
   }

   public static void remove(String appId) {
      clear();
      String cacheKey = makeCacheKey(RuntimeMetaType.App, appId);
      getLocalCache(appId).remove(new String[]{cacheKey});
   }

   /**
    * With share-meta on, each id goes through remove(String), because each app's cache region may
    * differ. Otherwise all keys are removed in one call on the cache for a blank app id, which
    * uses the plain account region.
    */
   public static void remove(String... appIds) {
      clear();
      if (appIds != null && appIds.length > 0) {
         if (ShareMetaUtil.enableShareMeta()) {
            String[] ids = appIds;
            int count = appIds.length;

            for(int index = 0; index < count; ++index) {
               String appId = ids[index];
               remove(appId);
            }
         } else {
            String[] cacheKeys = new String[appIds.length];

            for(int i = 0; i < appIds.length; ++i) {
               cacheKeys[i] = makeCacheKey(RuntimeMetaType.App, appIds[i]);
            }

            getLocalCache("").remove(cacheKeys);
         }

      }
   }

   /**
    * When share-meta is on, per-app maps may sit in separate regions, so each app id in the
    * all-apps map gets its per-app entry removed there. This has to happen before clearing the
    * account cache, which discards the all-apps map that supplies those ids.
    */
   static void clear() {
      if (ShareMetaUtil.enableShareMeta()) {
         String key = makeCacheKey(RuntimeMetaType.App);
         Map<String, AppInfo> cache = (Map)getLocalCache().get(key);
         if (cache != null) {
            Iterator<String> appIdIterator = cache.keySet().iterator();

            while(appIdIterator.hasNext()) {
               String appId = appIdIterator.next();
               getLocalCache(appId).remove(new String[]{makeCacheKey(RuntimeMetaType.App, appId)});
            }
         }
      }

      getLocalCache().clear();
   }

   @Deprecated
   private static LocalMemoryCache getLocalCache(String appId) {
      String region = CacheKeyUtil.getAcctId();
      if (StringUtils.isNotBlank(appId)) {
         region = ShareMetaUtil.getAppLocalCacheRegion(region, appId);
      }

      return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "AppMetadata", info);
   }

   @Deprecated
   private static String makeCacheKey(RuntimeMetaType type, String appId) {
      return String.format("%s.%s.%s", String.valueOf(type.getValue()), AppGroupUtils.getCurrentAppGroup(), appId).toLowerCase();
   }

   private static LocalMemoryCache getShareLocalCache(String appId) {
      String region = CacheKeyUtil.getAcctId();
      if (!Boolean.getBoolean("Meta.OldAppCache")) {
         if (!ShareMetaUtil.enableShareMeta()) {
            region = "appmeta";
         } else {
            ShareMetaAppConfigService service = (ShareMetaAppConfigService)ServiceFactory.getService(ShareMetaAppConfigService.class);
            String extAppId = service.getExtAppId(appId);
            if (StringUtils.isBlank(extAppId)) {
               return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("appmeta", "share_kingdee", info);
            }

            return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("appmeta", "share_" + extAppId, info);
         }
      }

      if (StringUtils.isNotBlank(appId)) {
         region = ShareMetaUtil.getAppLocalCacheRegion(region, appId);
      }

      return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region, "AppMetadata", info);
   }

   private static LocalMemoryCache getLocalCache() {
      // Account-wide cache: region "appmeta", named by the request's account id, holding the
      // whole-collection maps and app numbers.
      return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("appmeta", RequestContext.get().getAccountId(), info);
   }

   @NotNull
   private static String makeCacheKey(RuntimeMetaType type) {
      // The default group uses the type's string form alone, and other groups use
      // "<group>_<type>", so each group's collections get distinct keys.
      String appGroup = AppGroupUtils.getCurrentAppGroup();
      return "defaultGroup".equals(appGroup) ? String.format("%s", type) : String.format("%s_%s", appGroup, type);
   }

   static {
      info.setTimeout(43200);
      info.setMaxItemSize(10000);
   }
}
