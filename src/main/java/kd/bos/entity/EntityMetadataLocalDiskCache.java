/*
 * Adds an optional disk-backed store for metadata held as strings, used only when the system
 * property "meta.localdiskcache.entity.enable" is "true". It reuses
 * EntityMetadataLocalCache.makeCacheKey, so disk keys match the memory cache keys for the same
 * group, type and entity. get reads through ThreadCache, with the disk lookup as its loader, under
 * a key that put also writes. remove is called from EntityMetadataLocalCache.remove.
 */
package kd.bos.entity;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.EhcacheStoreType;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.sharemeta.ShareMetaUtil;

/**
 * 业务模型本地磁盘缓存
 */
public class EntityMetadataLocalDiskCache {

	  private final static CacheConfigInfo info;
	  private static boolean enableLocalDiskCache=false;
	  private final static String LOCALDISKCACHE_MAXMEMSIZE="meta.localdiskcache.entity.maxmemsize";
	  private final static String LOCALDISKCACHE_TIMEOUT="meta.localdiskcache.entity.timeout";
	  private static int configDiskMaxMemSize=3*1024;
	  private static int configDiskTimeout= 120*60*6;
	  private static boolean mergeRegion=true;

	  static{
	    // While this flag is false, get returns null and put and remove return at once.
	    enableLocalDiskCache= Boolean.getBoolean("meta.localdiskcache.entity.enable");// 是否启动本地磁盘缓存，默认为关闭状态

	    String itemSizeStr=System.getProperty(LOCALDISKCACHE_MAXMEMSIZE);
	    if(StringUtils.isNotBlank(itemSizeStr)){
	      configDiskMaxMemSize=Integer.parseInt(itemSizeStr);
	    }
	    String timeoutStr=System.getProperty(LOCALDISKCACHE_TIMEOUT);
	    if(StringUtils.isNotBlank(timeoutStr)){
	      configDiskTimeout=Integer.parseInt(timeoutStr);
	    }
	    
	    mergeRegion= Boolean.getBoolean("meta.localcache.mergeregion");
	    
	    boolean isTimeToLive= Boolean.getBoolean("meta.localcache.entity.istimetolive");
	    
	    info = new CacheConfigInfo();
	    info.setTimeout(configDiskTimeout);
	    info.setMaxMemSize(configDiskMaxMemSize);
	    info.setTimeToLive(isTimeToLive);
	  }

	  /**
	   * 获取元数据本地缓存对象，如果没有创建
	   */
	  private static LocalMemoryCache getLocalDiskCache(String entitynumber) {
	    // The region is built as in the memory cache: account id, refined by entity number when
	    // one is given.
	    String region=CacheKeyUtil.getAcctId();
	    if(StringUtils.isNotBlank(entitynumber)) {
	      region = ShareMetaUtil.getLocalCacheRegion(region, entitynumber);
	    }
	    // Merging overrides the region computed above, so every disk entry lands in "metadata".
	    if(mergeRegion) {
	      region="metadata";
	    }
	    // Unlike the memory cache, this config sets a maximum memory size instead of an item
	    // count, and asks for the Disk store type.
	    return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(region,"EntityMetadata" ,info, EhcacheStoreType.Disk);
	  }

	  /**
	   * 获取元数据
	   * @param metaType
	   * @param entitynumber
	   * @return 元数据字符串
	   */
	  static String get(RuntimeMetaType metaType, String entitynumber){
		if(!enableLocalDiskCache) {
			return null;
		}
	    String key = makeCacheKey(metaType, entitynumber);
	    // The thread-cache key adds a "meta.entity." and type-value prefix to the shared cache
	    // key.
	    return (String) ThreadCache.get("meta.entity."+metaType.getValue()+"."+key, ()->{
	        return (String) getLocalDiskCache(entitynumber).get(key);
	    });
	  }
	  
	  /**
	   * 设置元数据
	   * @param metaType
	   * @param entitynumber
	   * @param val
	   */
	  static void put(RuntimeMetaType metaType, String entitynumber,String val){
		if(!enableLocalDiskCache) {
			return ;
		}
	    String key = makeCacheKey(metaType, entitynumber);
	    getLocalDiskCache(entitynumber).put(key, val);
	    // Same thread-cache key as get, so get in this thread sees the new value.
	    ThreadCache.put("meta.entity."+metaType.getValue()+"."+key, val);
	  }

	  private static String makeCacheKey(RuntimeMetaType type, String entitynumber) {
	    String appGroup= AppGroupUtils.getCurrentAppGroup();
	    return EntityMetadataLocalCache.makeCacheKey(appGroup,type, entitynumber);
	  }
	  
	  /**
	   * 删除指定的元数据模型缓存
	   * @param appGroup
	   * @param entitynumber
	   */
	  static void remove(String appGroup,String entitynumber) {
		if(!enableLocalDiskCache) {
			return ;
		}
	    // Evicts the per-type keys and the ".ref" key of the entity for the given app group, and
	    // leaves the thread cache untouched.
	    LocalMemoryCache localCache=getLocalDiskCache(entitynumber);

	    String []keys=new String[RuntimeMetaType.values().length];
	    int i=0;
	    for( RuntimeMetaType type: RuntimeMetaType.values()){
	      String key=EntityMetadataLocalCache.makeCacheKey(appGroup, type,entitynumber);
	      keys[i]= key;
	      i++;
	    }
	    localCache.remove(keys);

	    String key= EntityMetadataLocalCache.makeCacheKey(appGroup,RuntimeMetaType.Entity, entitynumber+".ref");
	    localCache.remove(new String[]{key});
	  }
}
