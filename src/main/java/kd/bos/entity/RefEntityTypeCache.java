/*
 * Resolves referenced entity types by number through two local caches, one holding types whose
 * references are filled and one holding unfilled types, and falls back to the metadata provider on
 * a miss. When asked to fill, it walks each type's references recursively and stores the filled
 * result in the filled cache. getRefTypes(MainEntityType) first preloads missing references in
 * batches, five levels deep, into the unfilled cache. It then resolves each reference with
 * filling. The public entry points clear the unfilled entries for the numbers they were given once
 * done, so those entries only last for one resolution pass.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RefEntityTypeCache {
	private static final Log logger = LogFactory.getLog(RefEntityTypeCache.class);
	/**
	 * Guards the assignment of provider, which is rewritten on every getProvider call.
	 */
	private static final Object lock = new Object();
	/**
	 * Deepest level passed to loadRefDT; starting at 0 it runs five batch rounds (levels 0 to 4)
	 * before stopping.
	 */
	private static final int REF_LEVEL = 4;
	private static IEntityMetaDataProvider provider;

	/**
	 * Chooses the provider from the share-meta setting on every call, so a change in that setting
	 * applies from the next lookup on.
	 */
	private static IEntityMetaDataProvider getProvider() {
		synchronized (lock) {
			if (ShareMetaUtil.enableShareMeta()) {
				provider = ShareMetaUtil.getEntityMetaDataProvider();
			} else {
				provider = new EntityMetadataProvider();
			}
		}
		return provider;
	}

	@KSMethod
	public static RefEntityType getRefEntityType(String number, boolean fillRef) {
		RefEntityType refEntityType = tryGetInnerRefEntityType(number, fillRef);
		EntityMetadataLocalCache.clearNoFillRefDataEntityType(number);
		return refEntityType;
	}

	/**
	 * 同{@link #getInnerRefEntityType},只不过当{@link #getInnerRefEntityType}调用时出现异常,会清除EntityMetadataLocalCache中对应number的数据后重试一次.
	 * 
	 * @see #getInnerRefEntityType(String, boolean)
	 */
	private static RefEntityType tryGetInnerRefEntityType(String number, boolean fillRef) {
		// One retry only: if the second attempt also fails, its exception propagates to the
		// caller.
		try {
			return getInnerRefEntityType(number, fillRef);
		} catch (RuntimeException exp) {
			EntityMetadataLocalCache.remove(number);
			return getInnerRefEntityType(number, fillRef);
		}
	}

	/**
	 * 获取引用实体类型：先从本地缓存取，没有再取未填充引用的本地缓存，仍没有则从元数据服务获取。
	 * 
	 * @param number
	 *            实体编码
	 * @param fillRef
	 *            是否填充引用类型
	 * @return RefEntityType
	 */
	private static RefEntityType getInnerRefEntityType(String number, boolean fillRef) {
		// fromLocalCache is true only when the filled cache answered; that result is not stored
		// again.
		RefEntityType dt = getRefEntityTypeFromLocalCache(number);
		boolean fromLocalCache = true;
		if (dt == null) {
			dt = EntityMetadataLocalCache.getNoFillRefDataEntityType(number);
			fromLocalCache = false;
		}
		// RefEntityType.Empty counts as a miss just like null, so the provider is asked.
		if (dt == null || dt == RefEntityType.Empty) {
			dt = getProvider().getRefEntityType(number);
			// Stamping the check time makes getRefEntityTypeFromLocalCache skip the version check
			// for the next 150 minutes.
			dt.setCheckVersionTimeMillis(System.currentTimeMillis());
			fromLocalCache = false;
			logger.debug("引用实体缓存批量未取到。traceid:{}, number:{}", RequestContext.get().getTraceId(), number);
		}
		if (fillRef) {
			// Locks on the instance because fillRefTypes changes it, and cached instances can be
			// shared between threads.
			synchronized (dt) {
				fillRefTypes(dt);
			}
			// Only filled types reach the filled cache, so an unfilled type is never handed out
			// from it as if it were filled.
			if (!fromLocalCache) {
				putRefEntityTypeToLocalCache(dt);
			}
		}
		return dt;
	}

	/**
	 * Builds a map from each reference id to the sub-entity type for that reference's property
	 * set, then hands it to dt.fillRefEntityTypes. A reference to dt itself reuses dt instead of
	 * resolving it again. Other references are resolved recursively and filled only when the
	 * reference is marked master. If a step fails, the reference id is evicted and the exception
	 * is rethrown, so the caller's retry fetches fresh data.
	 */
	private static void fillRefTypes(RefEntityType dt) {
		List<RefPropType> refPropTypes = dt.getRefPropTypes();
		if (refPropTypes == null || refPropTypes.isEmpty()) {
			return;
		}

		Map<String, DynamicObjectType> types = new HashMap<>(16);
		// Iterates a copy because reference lists are shrunk during the walk.
		Iterator<RefPropType> refIt = (new ArrayList<>(refPropTypes)).iterator();
		while (refIt.hasNext()) {
			RefPropType refPropType = refIt.next();
			RefEntityType refDT = null;
			try {
				if (dt.getName().equals(refPropType.getId())) {
					// 当前自关联主实体，因重复引用了dt会锁2次，所以这里特殊判断
					refDT = dt;
				} else {
					// 当前主实体不是自关联，则递归获取
					refDT = tryGetInnerRefEntityType(refPropType.getId(), refPropType.isMaster());
					// Only the first master reference of refDT is filled here, and it is then
					// removed from refDT's list so it is not filled again. For example, if the
					// list is A (non-master), B (master), C (master), only B is filled and
					// removed, and C stays.
					if (refDT.refPropTypes != null && !refDT.refPropTypes.isEmpty()) {// 引用的依赖不为空
						List<RefPropType> refMasterTypes2 = new ArrayList<RefPropType>(1);
						RefPropType removeType = null;
						Iterator<RefPropType> it = new ArrayList<RefPropType>(refDT.refPropTypes).iterator();
						while (it.hasNext()) {
							RefPropType refPropType2 = it.next();
							if (refPropType2.isMaster()) {
								refMasterTypes2.add(refPropType2);
								Map<String, DynamicObjectType> refTypes2 = getInnerRefTypes(refMasterTypes2, true);
								// 这里填充的是refDT而不是dt
								refDT.fillRefType(refDT, refTypes2);
								removeType = refPropType2;
								break;
							}
						}
						if (removeType != null) {
							refDT.refPropTypes.remove(removeType);
						}
					}
				}
				// If two references share an id, the later one replaces the earlier entry in the
				// map.
				types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));

			} catch (RuntimeException exp) {
				EntityMetadataLocalCache.remove(refPropType.getId());
				throw exp;
			}
		}

		dt.fillRefEntityTypes(types);
	}

	/**
	 * Same as the two-argument overload with filling turned on.
	 */
	public static Map<String, DynamicObjectType> getRefTypes(List<RefPropType> refPropTypes) {
		return getRefTypes(refPropTypes, true);
	}

	public static Map<String, DynamicObjectType> getRefTypes(MainEntityType met) {
		// 1.批量预加载引用实体到本地缓存
		Set<MainEntityType> list = new HashSet<MainEntityType>(1);
		list.add(met);
		// Preloading at level 0 lets the loop below hit the unfilled cache instead of calling the
		// provider once per reference.
		loadRefDT(list, 0);

		// 2.获取当前MainEntityType的引用类型(保证下面getFieldType等方法使用时，递归引用内的类型必须存在)
		Map<String, DynamicObjectType> types = new HashMap<>(16);
		for (RefPropType refPropType : met.getRefPropTypes()) {
			// Uses the public entry point, so each reference's unfilled entry is cleared once it
			// has been resolved.
			RefEntityType refDT = getRefEntityType(refPropType.getId(), true);
			types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));
		}
		return types;
	}

	/**
	 * At each level it gathers the references of the given types that neither cache holds, keyed
	 * by id. It fetches them in one provider batch. The types found in cache and the ones fetched
	 * become the input of the next level. Recursion continues up to REF_LEVEL even when a level
	 * finds nothing, in which case the later rounds do no work.
	 */
	private static void loadRefDT(Set<MainEntityType> entityTypes, int level) {
		Map<String, Set<String>> noCacheRefMap = new HashMap<>(16);
		Set<MainEntityType> subEntityTypes = new HashSet<MainEntityType>(10);
		Iterator<MainEntityType> iterators= entityTypes.iterator();
		while(iterators.hasNext()) {
			MainEntityType rt=iterators.next();
			if (rt.getRefPropTypes() != null && rt.getRefPropTypes().size() > 0) {
				// putAll merges across types, so an id referenced by several types is fetched
				// once, and the last property set seen is kept.
				noCacheRefMap.putAll(getNoCacheRef(rt.getRefPropTypes(), subEntityTypes));
			}
		}
		if (noCacheRefMap.size() > 0) {
			loadRedisRefTypes(noCacheRefMap, subEntityTypes);
		}
		if (level < REF_LEVEL) {
			loadRefDT(subEntityTypes, level + 1);
		}
	}

	private static void loadRedisRefTypes(Map<String, Set<String>> noCacheRefMap, Set<MainEntityType> types) {
		// One batch call for all missing ids; only the keys of the map are sent, not the property
		// sets.
		Map<String, RefEntityType> refPropTypeMap= getProvider().getRefEntityTypes(noCacheRefMap.keySet());
		for (Map.Entry<String, Set<String>> entry : noCacheRefMap.entrySet()) {
			String key = entry.getKey();
			RefEntityType dt=refPropTypeMap.get(key);
			dt.setCheckVersionTimeMillis(System.currentTimeMillis());
			EntityMetadataLocalCache.putNoFillRefDataEntityType(dt);
			// Fetched types are added so their own references are examined at the next level.
			types.add(dt);
		}	
	}

	public static Map<String, DynamicObjectType> getRefTypes(List<RefPropType> refPropTypes, boolean fillRef) {
		// Resolves with the same per-reference retry as getInnerRefTypes, then clears the unfilled
		// entries for every id in the list.
		Map<String, DynamicObjectType> map = getInnerRefTypes(refPropTypes, fillRef);

		for (RefPropType refPropType : refPropTypes) {
			EntityMetadataLocalCache.clearNoFillRefDataEntityType(refPropType.getId());
		}

		return map;
	}

	/**
	 * Unlike getRefTypes, it leaves unfilled entries in place, which lets fillRefTypes reuse them
	 * during recursion.
	 */
	private static Map<String, DynamicObjectType> getInnerRefTypes(List<RefPropType> refPropTypes, boolean fillRef) {
		Map<String, DynamicObjectType> types = new HashMap<>(16);
		for (RefPropType refPropType : refPropTypes) {
			RefEntityType refDT = tryGetInnerRefEntityType(refPropType.getId(), fillRef);
			types.put(refPropType.getId(), refDT.getSubEntityType(refPropType.getPropSet()));
		}
		return types;
	}

	/**
	 * Lookup order matches getInnerRefEntityType: first the filled cache with its version check,
	 * then the unfilled cache. Empty is treated as missing. Types found in cache are added to
	 * types rather than fetched.
	 */
	private static Map<String, Set<String>> getNoCacheRef(List<RefPropType> refPropTypes, Set<MainEntityType> types) {
		Map<String, Set<String>> noCacheRefMap = new HashMap<>(10);
		RefEntityType dt =null;
		List<RefPropType> copyList=(new ArrayList<RefPropType>(refPropTypes));
		for (RefPropType refPropType : copyList) {
			dt = getRefEntityTypeFromLocalCache(refPropType.getId());
			if (dt == null) {
				dt = EntityMetadataLocalCache.getNoFillRefDataEntityType(refPropType.getId());
			}
			if (dt == null || dt == RefEntityType.Empty) {
				noCacheRefMap.put(refPropType.getId(), refPropType.getPropSet());
			} else {
				types.add(dt);
			}
		}
		return noCacheRefMap;
	}

	private static RefEntityType getRefEntityTypeFromLocalCache(String number) {
		RefEntityType dt = EntityMetadataLocalCache.getRefDataEntityType(number);
		String version = null;
		// The threshold is 150 × 60 × 1000 = 9,000,000 ms. A cached type is trusted without a
		// version check for that long after its last check.
		if (dt != null && (System.currentTimeMillis() - dt.getCheckVersionTimeMillis()) > 150L * 60 * 1000) {
			// 检查下版本号
			version = EntityMetadataCache.getRuntimeMetadataVersion(number);
			if (version.equals(dt.getVersion())) {
				// 也更新下检查时刻，这样不用频繁检查版本号
				dt.setCheckVersionTimeMillis(System.currentTimeMillis());
			} else {
				// On a version mismatch the result is treated as a miss, and the stale unfilled
				// entry is cleared too, so the caller refetches from the provider.
				dt = null;
				EntityMetadataLocalCache.clearNoFillRefDataEntityType(number);
			}
		}
		return dt;
	}
	
	
	private static void putRefEntityTypeToLocalCache(RefEntityType dt) {
		EntityMetadataLocalCache.putRefDataEntityType(dt);
	}

	private static void putNoFillRefEntityTypeToLocalCache(RefEntityType dt) {
		EntityMetadataLocalCache.putNoFillRefDataEntityType(dt);
	}
}
