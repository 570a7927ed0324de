/*
 * Decides whether a field should be hidden, based on the license mode type. The mode is loaded
 * from the core license service at most once per thread and kept in the thread cache under one
 * key, which both mode checks share. A field is hidden when the mode is 1 (the general check) or 4
 * (the common-filter check), and it is an org property whose function is not "01", or a non-org,
 * non-item-class basedata property pointing at the org entity, or a multi-basedata property
 * pointing at the org entity with a function other than "01".
 */
package kd.bos.entity;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 单组织上下文辅助类
 */
@SdkPublic
public class SingleOrgContextHelper {

	/**
	 * Entity number compared against a property's base entity id to detect references to the org
	 * entity.
	 */
	private static final String ORG_ENTITY_NUMBER = "bos_org";
	/**
	 * Org function code that keeps a field visible; any other function hides it.
	 */
	private static final String ORG_FUNC_ADMIN = "01";
	// 线程级缓存
	private static final String THREAD_CACHE_KEY_LICENSE_MODE_TYPE = "bos_license_mode_type";

	public static boolean isStandardVersionMode() {
		// 1.获取licensemodetype
		Integer license_modeType = (Integer) ThreadCache.get(THREAD_CACHE_KEY_LICENSE_MODE_TYPE,
				new CacheLoader<Integer>() {

					@Override
					public Integer load() {
						ICoreLicenseService service = ServiceFactory.getService(ICoreLicenseService.class);
						return service.getModeType();
					}
				});

		// A null mode from the service counts as not standard rather than failing on unboxing.
		return license_modeType != null && 1 == license_modeType;
	}

	public static boolean isFlagShipVersionMode() {
		// 1.获取licensemodetype
		Integer license_modeType = (Integer) ThreadCache.get(THREAD_CACHE_KEY_LICENSE_MODE_TYPE,
				new CacheLoader<Integer>() {
					@Override
					public Integer load() {
						ICoreLicenseService service = ServiceFactory.getService(ICoreLicenseService.class);
						return service.getModeType();
					}
				});

		// Reads the same thread-cache key as isStandardVersionMode, so both see one mode value per
		// thread.
		return license_modeType != null
			   && 4 == license_modeType;
	}

	/**
	 * 标准版单组时字段需要隐藏
	 */
	public static boolean isFieldNeedHide(IDataEntityProperty prop) {
		boolean ret = false;
		if (isStandardVersionMode()) {
			// With a null property nothing can be tested, so it is never hidden.
			if (prop == null) {
				return false;
			}
			// 1.组织职能不是行政组织(01)，则需要去掉
			if (prop instanceof OrgProp && !ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
				ret = true;
			}
			// 2.注意OrgProp也是BasedataProp这里需要特殊处理下。
			if (!(prop instanceof OrgProp) && prop instanceof BasedataProp && !(prop instanceof ItemClassProp)
				&& ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
				ret = true;
			}

			// 3.多行的
			if (prop instanceof MulBasedataProp && ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())
				&& !ORG_FUNC_ADMIN
				.equals(((MulBasedataProp) prop).getOrgFunc())) {
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * 旗舰版控制通用过滤条件的字段的显示
	 */
	public static boolean isFieldNeedHideForCommonFilterColumn(IDataEntityProperty prop) {
		// Starts from the mode-1 result. Since both checks read one cached mode, under mode 4 that
		// result is false and only the rules below decide.
		boolean ret = isFieldNeedHide(prop);
		if (isFlagShipVersionMode()) {
			if (prop == null) {
				return false;
			}
			// 1.组织职能不是行政组织(01)，则需要去掉
			if (prop instanceof OrgProp && !ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
				ret = true;
			}
			// 2.注意OrgProp也是BasedataProp这里需要特殊处理下。
			if (!(prop instanceof OrgProp) && prop instanceof BasedataProp && !(prop instanceof ItemClassProp)
				&& ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
				ret = true;
			}

			// 3.多行的
			if (prop instanceof MulBasedataProp && ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())
				&& !ORG_FUNC_ADMIN.equals(((MulBasedataProp) prop).getOrgFunc())) {
				ret = true;
			}
		}
		return ret;
	}
}
