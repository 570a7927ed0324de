package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.annotation.SdkPublic;

/**
 * Public SDK interface; changing signatures affects external implementations.
 */
@SdkPublic
public interface IUserService {

	/**
	 * Creates a new DefaultUserService on every call; instances are not shared.
	 */
	public static IUserService getDefInstance() {
		// Callers that need one shared instance must keep the returned object themselves.
		return new DefaultUserService();
	}

	/**
	 * 根据用户id获取其负责的部门编号。
	 *
	 * @param uid
	 * @return
	 */
	List<Long> getCurrentUserInchargeDept(long uid);

	/**
	 * 根据用户id获取其负责的部门编号集合。
	 *
	 * @param uid
	 * @return
	 */
	List<Long> getCurrentUserInchargeDepts(long uid);

	/**
	 * 根据用户id获取其所属的部门编号。
	 *
	 * @param uid
	 * @return
	 */
	List<Long> getCurrentUserDept(long uid);

	/**
	 * 根据用户id获取其所属的部门编号集合。
	 *
	 * @param uid
	 * @return
	 */
	List<Long> getCurrentUserDepts(long uid);

	/**
	 * 设置用户个人配置项，根据配置项key写入值。
	 *
	 * @param userid
	 * @param key
	 * @param value
	 */
	void setSetting(long userid, String key, String value);

	/**
	 * 获取当前用户的个人信息。
	 *
	 * @param tenantId
	 * @return
	 */
	DynamicObject getCurrentUser(String tenantId);

	/**
	 * 获取当前用户的负责部门信息。
	 *
	 * @param tenantId
	 * @return
	 */
	DynamicObjectCollection getCurrentUserInchargeDeptCollection(String tenantId);

	/**
	 * 获取当前用户的负责部门信息集合
	 *
	 * @param tenantId
	 * @return
	 */
	DynamicObjectCollection getCurrentUserInchargeDeptsCollection(String tenantId);

	/**
	 * 获取当前用户的所属部门信息。
	 *
	 * @param tenantId
	 * @return
	 */
	DynamicObjectCollection getCurrentUserDeptCollection(String tenantId);

	/**
	 * 获取当前用户的所属部门信息集合
	 *
	 * @param tenantId
	 * @return
	 */
	DynamicObjectCollection getCurrentUserDeptsCollection(String tenantId);

	/**
	 * 获取当前用户的默认组织
	 *
	 * @return
	 */
	Map<String, Object> getCurrentUserCompany();

	/**
	 * 获取当前用户的ID。
	 *
	 * @return
	 */
	long getCurrentUserId();

}
