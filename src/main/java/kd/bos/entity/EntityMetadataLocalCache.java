/*
 * Keeps a per-node, in-memory cache of runtime entity metadata: entity types, reference types,
 * table defines, link sets, operations, permissions, org relations, lock fields and base-data
 * filter metadata. Each getter and putter builds a lowercased key with makeCacheKey and picks a
 * region with getLocalCache, which in turn calls getOrCreateLocalCache. Cache sizes and timeouts
 * come from system properties read once at class load. remove evicts every key of one entity and
 * then passes the same eviction to EntityMetadataLocalDiskCache. When region merging is on, every
 * entry lives in one "metadata" region, and the key prefix keeps accounts and entities apart.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.sharemeta.ShareMetaUtil;

class EntityMetadataLocalCache {

  private final static CacheConfigInfo info;
  private final static Object OBJECT = new Object();
  private final static String CACHETYPE_TABLEDEFINE="bos.tabledefinebyid";
  private final static String LOCALCACHE_MAXITEMSIZE="meta.localcache.entity.maxitemsize";
  private final static String LOCALCACHE_TIMEOUT="meta.localcache.entity.timeout";
  private final static Log logger=LogFactory.getLog(EntityMetadataLocalCache.class);
  private static boolean mergeRegion=true;

  static{
    // Each default stands unless its system property is non-blank; a non-numeric value makes
    // Integer.parseInt throw, which fails class initialization.
    int maxItemSize=200000;
    int timeout= 120*60*6;    // =12小时=43200秒
    String itemSizeStr=System.getProperty(LOCALCACHE_MAXITEMSIZE);
    if(StringUtils.isNotBlank(itemSizeStr)){
      maxItemSize=Integer.parseInt(itemSizeStr);
    }
    String timeoutStr=System.getProperty(LOCALCACHE_TIMEOUT);
    if(StringUtils.isNotBlank(timeoutStr)){
      timeout=Integer.parseInt(timeoutStr);
    }
    // Boolean.getBoolean is true only when the property equals "true", ignoring case; if it is
    // absent, the result is false.
    boolean isTimeToLive= Boolean.getBoolean("meta.localcache.entity.istimetolive");
    
    info = new CacheConfigInfo();
    info.setTimeout(timeout);
    info.setMaxItemSize(maxItemSize);
    info.setTimeToLive(isTimeToLive);
    
    // This overwrites the field's initializer, so regions are merged only when the property is
    // "true".
    mergeRegion= Boolean.getBoolean("meta.localcache.mergeregion");
  }
  private EntityMetadataLocalCache(){};
  
  /**
   * With merging on, every region passed in collapses to "metadata", which leaves makeCacheKey's
   * account-and-entity prefix as the only thing keeping entries apart.
   */
  static LocalMemoryCache getOrCreateLocalCache(CacheConfigInfo info, String cacheRegion){
    if(mergeRegion) {
      cacheRegion= "metadata";
    }
    return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(cacheRegion,"EntityMetadata" ,info);
  }
  
  private static LocalMemoryCache getLocalCache(String entitynumber) {
    // The region starts from the account id and is refined by entity number when one is given; a
    // blank number, as getAppInfo passes, leaves the region at the account level.
    String region= CacheKeyUtil.getAcctId();
    if(StringUtils.isNotBlank(entitynumber)) {
      region=ShareMetaUtil.getLocalCacheRegion(region,entitynumber);
    }
    return getOrCreateLocalCache(info,region);
  }
  
  /**
   * The filter metadata of one form sits in a single map under one cache key. Each put adds the
   * lowercased key and writes the map back, so the first put also stores the new map. A null key
   * or value throws, because ConcurrentHashMap rejects nulls.
   */
  public static void cacheBaseDataFieldFilterMeta(String formId,String key,Object value) {
    @SuppressWarnings("unchecked")
    ConcurrentHashMap<String,Object> concurrentHashMap = (ConcurrentHashMap<String,Object>) getLocalCache(formId).get(getBaseDataFieldFilterRegionKey(formId));
    if(concurrentHashMap == null) {
        synchronized(OBJECT) {
             concurrentHashMap = new ConcurrentHashMap<>();
        }
    }
    concurrentHashMap.put(key.toLowerCase(), value);
    getLocalCache(formId).put(getBaseDataFieldFilterRegionKey(formId), concurrentHashMap);
  }
  
  public static <T> T getBaseDataFieldFilterMeta(String formId,String key) {
    @SuppressWarnings("unchecked")
    ConcurrentHashMap<String,Object> concurrentHashMap = (ConcurrentHashMap<String,Object>) getLocalCache(formId).get(getBaseDataFieldFilterRegionKey(formId));
    // A missing map is replaced by an empty one, so an uncached form yields null rather than an
    // exception.
    if(concurrentHashMap == null) {
        synchronized(OBJECT) {
             concurrentHashMap = new ConcurrentHashMap<>();
        }
    }
    return (T) concurrentHashMap.get(key.toLowerCase());
  }

  public static MainEntityType getDataEntityType(String entitynumber) {

    String key=makeCacheKey(RuntimeMetaType.Entity, entitynumber);
    return (MainEntityType) getLocalCache(entitynumber).get(key);
  }

  public static void putDataEntityType(MainEntityType dt) {
    String key=makeCacheKey(RuntimeMetaType.Entity, dt.getName());
    getLocalCache(dt.getName()).put(key, dt);
  }

  public static RefEntityType getRefDataEntityType(String entitynumber) {
    // The ".ref" suffix on the Entity type key keeps the reference type apart from the full
    // MainEntityType of the same entity.
    String key=makeCacheKey(RuntimeMetaType.Entity,entitynumber+".ref");
    return (RefEntityType) getLocalCache(entitynumber).get(key);
  }

  public static void putRefDataEntityType(RefEntityType dt) {

    String key=makeCacheKey(RuntimeMetaType.Entity,dt.getName()+".ref");
    getLocalCache(dt.getName()).put(key, dt);
  }
  
  static RefEntityType getNoFillRefDataEntityType(String entitynumber) {
	  String key=makeCacheKey(RuntimeMetaType.Entity,entitynumber+".nofillref");
	    return (RefEntityType) getLocalCache(entitynumber).get(key);
  }

  static void putNoFillRefDataEntityType(RefEntityType dt) {
	    String key=makeCacheKey(RuntimeMetaType.Entity,dt.getName()+".nofillref");
	    getLocalCache(dt.getName()).put(key, dt);
  }

  static void clearNoFillRefDataEntityType(String entitynumber) {
	    String key=makeCacheKey(RuntimeMetaType.Entity,entitynumber+".nofillref");
	    // Stores the RefEntityType.Empty marker instead of evicting, so later reads get Empty
	    // rather than null.
	    getLocalCache(entitynumber).put(key, RefEntityType.Empty);
}
  
  public static void remove(String entitynumber) {
    // Passing an empty app group leaves the group segment out of every key, so only default-group
    // entries are evicted. The by-id table-define region is then cleared whole, since its keys
    // hold table ids, not the entity number.
    remove("", entitynumber);
    getLocalCache(CACHETYPE_TABLEDEFINE).clear();
  }
  
  static void remove(String appGroup, String entitynumber) {

    LocalMemoryCache localCache=getLocalCache(entitynumber);

    // Builds one key per RuntimeMetaType so that a single bulk remove drops every per-type entry
    // of the entity, including whole TableDefine and Operate maps. The suffixed reference keys are
    // not produced by this loop, so they are removed separately below.
    String []keys=new String[RuntimeMetaType.values().length];
    int i=0;
    for( RuntimeMetaType type: RuntimeMetaType.values()){
      String key=makeCacheKey(appGroup, type,entitynumber);
      keys[i]= key;
      i++;
    }
    localCache.remove(keys);

    String key=makeCacheKey(appGroup, RuntimeMetaType.Entity, entitynumber+".ref");
    localCache.remove(new String[]{key});
    
    key=makeCacheKey(appGroup, RuntimeMetaType.Entity, entitynumber+".nofillref");
    localCache.remove(new String[]{key});
    
    getLocalCache(entitynumber).remove(new String[]{getBaseDataFieldFilterRegionKey(appGroup, entitynumber)});
    
    StringBuilder sb=new StringBuilder();
    // The remove stack is logged only when this system property is "true". The loop starts at
    // frame 1 to skip getStackTrace itself and stops before frame 50.
    if(Boolean.getBoolean("entitymeta.localcache.remove.printstack")) {
      StackTraceElement[] stes = Thread.currentThread().getStackTrace();
      int size=stes.length>50?50:stes.length;
      for (int j = 1; j < size; j++) {
        sb.append("\tat ").append(stes[j]);
      }
      logger.info("元数据{}被移除缓存。EntityMetaLocalCache remove stack:\n{}",entitynumber,sb);
    } 
    
    // Mirrors the eviction in the disk cache, which does nothing while that cache is disabled.
    EntityMetadataLocalDiskCache.remove(appGroup, entitynumber);
  }
  
  @SuppressWarnings("unchecked")
  public static TableDefine getTableDefine(String enitityNumber, String entityKey) {
    String key = makeCacheKey(RuntimeMetaType.TableDefine,enitityNumber);
    // Table defines of one entity share one map, keyed by the lowercased entity key, with null
    // mapped to "".
    Map<String,TableDefine> cache = (Map<String,TableDefine>)getLocalCache(enitityNumber).get(key);
    if(cache == null) {
      return null;
    }
    return cache.get(entityKey == null ? "" : entityKey.toLowerCase());
  }
  public static void putTableDefine(String enitityNumber, String entityKey, TableDefine tableDefine) {
    String key = makeCacheKey(RuntimeMetaType.TableDefine,enitityNumber);
    Map<String,TableDefine> cache = (Map<String,TableDefine>)getLocalCache(enitityNumber).get(key);
    // The first put for an entity creates the map and stores it, and later puts add to that stored
    // map in place.
    if(cache == null) {
      cache = new ConcurrentHashMap<String,TableDefine>();
      getLocalCache(enitityNumber).put(key, cache);
    }
    // The map holds no nulls: a missing table define is not cached (as by id) and is asked for again.
    if (tableDefine != null) {
      cache.put(entityKey == null ? "" : entityKey.toLowerCase(), tableDefine);
    }
  }
  public static TableDefine getTableDefine(Long tableId) {
    String key = makeCacheKey(RuntimeMetaType.TableDefine,String.valueOf(tableId));
    // By-id entries go to the region derived from the fixed name CACHETYPE_TABLEDEFINE, not from
    // an entity, which is why remove clears that region whole.
    return (TableDefine) getLocalCache(CACHETYPE_TABLEDEFINE).get(key);
  }
  public static void putTableDefine(Long tableId, TableDefine tableDefine) {
    String key = makeCacheKey(RuntimeMetaType.TableDefine,String.valueOf(tableId));
    getLocalCache(CACHETYPE_TABLEDEFINE).put(key, tableDefine);
  }

  public static LinkSetElement getLinkSet(String entitynumber) {

    String key=makeCacheKey(RuntimeMetaType.LinkSet,entitynumber);
    return (LinkSetElement) getLocalCache(entitynumber).get(key);
  }
  public static CtLinkSetElement getCtLinkSet(String entitynumber) {

    String key=makeCacheKey(RuntimeMetaType.CtLinkSet,entitynumber);
    return (CtLinkSetElement) getLocalCache(entitynumber).get(key);
  }
  public static void putLinkSet(String entitynumber, LinkSetElement linkSet) {
    String key=makeCacheKey(RuntimeMetaType.LinkSet, entitynumber);
    getLocalCache(entitynumber).put(key, linkSet);
  }
  public static void putCtLinkSet(String entitynumber, CtLinkSetElement ctLinkSet) {
    String key=makeCacheKey(RuntimeMetaType.CtLinkSet, entitynumber);
    getLocalCache(entitynumber).put(key, ctLinkSet);
  }
  @SuppressWarnings("unchecked")
  public static Map<String, Object> getDataEntityOperate(String entitynumber, String operKey) {
    String key = makeCacheKey(RuntimeMetaType.Operate, entitynumber);
    Map<String, Map<String, Object>> cache = (Map<String, Map<String, Object>>)getLocalCache(entitynumber).get(key);
    if(cache == null) {
      return null;
    }
    // A null operation key maps to "", the same key putDataEntityOperate uses for null.
    return cache.get(operKey == null ? "" : operKey.toLowerCase());
  }
  public static void putDataEntityOperate(String entitynumber, String operKey, Map<String, Object> operate) {
    String key = makeCacheKey(RuntimeMetaType.Operate, entitynumber);
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Object>> cache = (Map<String, Map<String, Object>>)getLocalCache(entitynumber).get(key);
    if(cache == null) {
      cache = new ConcurrentHashMap<String, Map<String, Object>>();
      getLocalCache(entitynumber).put(key, cache);
    }
    // A null operate map throws here, because ConcurrentHashMap rejects null values.
    cache.put(operKey == null ? "" : operKey.toLowerCase(), operate);
  }


  public static AppInfo getAppInfo(String appId) {
    String key=makeCacheKey(RuntimeMetaType.App,appId);
    // An empty entity number keeps app info in the account-level region, shared by all entities.
    return (AppInfo)getLocalCache("").get(key);
  }
  public static void putAppInfo(String appId, AppInfo appInfo) {
    String key=makeCacheKey(RuntimeMetaType.App, appId);
    getLocalCache("").put(key, appInfo);
  }
  public static PermissionControlType getPermissionControlType(String entitynumber) {
    String key=makeCacheKey(RuntimeMetaType.PermissionControlType, entitynumber);
    return (PermissionControlType)getLocalCache(entitynumber).get(key);
  }
  public static void putPermissionControlType(String entitynumber,PermissionControlType permissionControlType) {
    String key=makeCacheKey(RuntimeMetaType.PermissionControlType, entitynumber);
    getLocalCache(entitynumber).put(key, permissionControlType);
  }
  @SuppressWarnings("unchecked")
  public static Set<String> getPermissionItems(String entitynumber) {
    String key=makeCacheKey(RuntimeMetaType.PermissionItems, entitynumber);
    return (Set<String>) getLocalCache(entitynumber).get(key);
  }
  public static void putPermissionItems(String entitynumber, Set<String> permItems) {
    String key=makeCacheKey(RuntimeMetaType.PermissionItems, entitynumber);
    getLocalCache(entitynumber).put(key, permItems);
  }
  @SuppressWarnings("unchecked")
  public static Map<String, List<Map<String,Object>>> getNetCtrlOperate(String entitynumber) {
    String key=makeCacheKey(RuntimeMetaType.NetCtrlOperate, entitynumber);
    return (Map<String, List<Map<String,Object>>>)getLocalCache(entitynumber).get(key);
  }
  public static void putNetCtrlOperate(String entitynumber, Map<String, List<Map<String,Object>>> netCtrls) {
    String key=makeCacheKey(RuntimeMetaType.NetCtrlOperate, entitynumber);
    getLocalCache(entitynumber).put(key, netCtrls);
  }
  //getPrincipalRelation
  @SuppressWarnings("unchecked")
  public static Map<String, OrgRelationConfig> getPrincipalRelation(String entitynumber) {
    String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entitynumber);
    return (Map<String, OrgRelationConfig>) getLocalCache(entitynumber).get(key);
  }
  public static void putPrincipalRelation(String entitynumber,
      Map<String, OrgRelationConfig> principalRelation) {
    String key = makeCacheKey(RuntimeMetaType.PrincipalRelation, entitynumber);
    getLocalCache(entitynumber).put(key, principalRelation);
  }
  
  public static String getBizAppNumber(String entitynumber) {
    String key = makeCacheKey(RuntimeMetaType.BizAppNumber, entitynumber);
    return (String)getLocalCache(entitynumber).get(key);
  }
  public static void putBizAppNumber(String entitynumber,String bizAppNumber) {
    String key = makeCacheKey(RuntimeMetaType.BizAppNumber, entitynumber);
    getLocalCache(entitynumber).put(key, bizAppNumber);
  }
  
  private static String getBaseDataFieldFilterRegionKey(String formId) {
      return makeCacheKey(RuntimeMetaType.BaseDataFieldFilter,formId);
  }
  
  private static String getBaseDataFieldFilterRegionKey(String appGroup,String formId) {
      return makeCacheKey(appGroup, RuntimeMetaType.BaseDataFieldFilter,formId);
  }
  /**
   * 获取锁定权限的字段映射
   * */
  @SuppressWarnings("unchecked")
  public static Map<String, List<String>> getLockFields(String formId) {
      return (Map<String, List<String>>)getLocalCache(formId).get(makeCacheKey(RuntimeMetaType.lockFields,formId));
  }
  
  public static void putLockFields(String formId,Map<String, List<String>> lockFields) {
      getLocalCache(formId).put(makeCacheKey(RuntimeMetaType.lockFields,formId), lockFields);
  }
  
  private static String makeCacheKey(RuntimeMetaType type, String entitynumber) {
    // The key depends on the calling thread's current app group, so the same entity cached under
    // different groups gets separate entries.
    String appGroup=AppGroupUtils.getCurrentAppGroup();
    return makeCacheKey(appGroup,type, entitynumber);
  }

  static String makeCacheKey(String appGroup, RuntimeMetaType type, String entitynumber) {
    // For example, with merging off, app group "G1", entity "Bd_Org" and a type value v, the key
    // is "g1.bd_org.v". With group "defaultGroup" or a blank group it is "bd_org.v". With merging
    // on, the share-meta region and a dot come first.
    String cacheKey="";
    if(mergeRegion) {
      cacheKey= ShareMetaUtil.getLocalCacheRegion(CacheKeyUtil.getAcctId(), entitynumber)+".";
    }
    if(StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)){
      cacheKey+= appGroup+".";
    }
    //要增加一个类型
    cacheKey +=(entitynumber+"."+type.getValue());
    // Lowercasing makes every lookup case-insensitive in both the entity number and the group.
    return cacheKey.toLowerCase();
  }

}
