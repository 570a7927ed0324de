package kd.bos.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.basedata.CancelAssignResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Nearly every method has a default, so implementations override only what they support; defaults
 * do no work and return null, false, true or empty results as shown.
 */
public interface IBaseDataService {

	/**
	 * The default returns null rather than an empty filter; callers must handle null.
	 */
	default QFilter getBaseDataFilter(String entityID, Long orgID){
		return null;
	}
	
	/**
	 * Null by default, whatever is passed for isRemoveDup.
	 */
	default QFilter getBaseDataFilter(String entityID, List<Long> orgID, boolean isRemoveDup) {
		return null;
	}
	
	/**
	 * 获取查询基础资料的过滤条件
	 * @param entityId
	 * @param orgId
	 * @param customFilter
	 * @return
	 */
	default QFilter getLookUpListFilter(String entityId, Long orgId, QFilter customFilter){
		// Null by default, so customFilter is ignored unless an implementation overrides this.
		return null;
	}
	
	/**
	 * Deprecated; the default returns a new DynamicObject built with the no-argument constructor,
	 * never null.
	 */
	@Deprecated
	default DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields){
		return new DynamicObject();
	}

	/**
	 * 获取指定的基础资料数据
	 * @param entityID 基础资料标识
	 * @param orgID 业务组织Id
	 * @param filter 过滤条件
	 * @param selectFields 查询字段
	 * @return
	 */
	DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields);
	
	/**
	 * Null by default when no verification organization property is defined.
	 */
	default String getVerifyOrgPropertyName(String entityType, String operationKey){
		return null;
	}
	

	/**
	 * 刷新基础资料的可用范围
	 * @param entityID
	 * @param verifyOrgs 组织列表
	 */
	void refreshBaseDataUseRange(String entityID,List<Long> verifyOrgs);
	
	
	/**
	 * Null by default, like the other filter getters.
	 */
	default QFilter getBaseDataIdInFilter(String entityID, Long orgID){
		return null;
	}
	
	/**
	 * Null by default for any property.
	 */
	default QFilter getBaseDataProFilter(String entityID, Long orgID,String property){
		return null;
	}
	
	/**
	 * The default returns a new empty collection, never null.
	 */
	default DynamicObjectCollection getAllUseOrg(String entityType){
		return new DynamicObjectCollection();
	}
	
	/**
	 * The default assigns nothing and returns an empty map.
	 */
	default Map<Long, Map<Long,String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs){
		return new HashMap<Long, Map<Long,String>>();
	}

	/**
	 * The assignOrgID overload also assigns nothing by default and returns an empty map.
	 */
	default Map<Long, Map<Long,String>> batchAssign(String entityID,Long assignOrgID, List<Long> dataIDs, List<Long> orgIDs){
		return new HashMap<Long, Map<Long,String>>();
	}
	
	/**
	 * 处理基础资料停用
	 * @param entityID 基础资料标识
	 * @param objs
	 */
	void handleDisable(String entityID, DynamicObject[] objs);
	
	/**
	 * 处理基础资料启用
	 * @param entityID 基础资料标识
	 * @param objs
	 * @return 是否需要自行处理启用
	 */
	default boolean handleEnable(String entityID,DynamicObject[] objs){
		// false means the caller does not need to handle enabling itself.
		return false;
	}
	
	/**
	 * The default returns a new empty list.
	 */
	default List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID,Long createorgId){
		return new ArrayList<Long>();
	}
	
	/**
	 * 基础资料分配处理
	 * @param dataInfo
	 * @param assignOrgID 分配组织
	 * @param orgID
	 */
	void baseDataAssignHandler(DynamicObject dataInfo, Long assignOrgID,Long orgID);


	/**
	 * 基础资料新增处理
	 * @param dataInfo
	 * @param orgID 创建组织
	 */
	void baseDataAddnewHandler(DynamicObject dataInfo, Long orgID);
	
	/**
	 * Batch variant; no default, so every implementation must provide it.
	 */
	void baseDataAddnewHandler(DynamicObject[] datas);
	
	/**
	 * 创建组织变更处理
	 * @param dataInfo  修改后的数据
	 */
	void baseDataOrgChangeHandler(DynamicObject dataInfo);
	
	/**
	 * 基础资料提交
	 * @param dataInfo
	 * @param orgID
	 */
	void baseDataSubmitHandler(DynamicObject dataInfo, Long orgID);
	
	/**
	 * 基础资料提交批量处理
	 * @param datas
	 */
	default void baseDataSubmitHandler(DynamicObject[] datas) {
		
	}
	
	/**
	 * 基础资料审核
	 * @param dataInfo
	 * @param orgID
	 */
	void baseDataAuditHandler(DynamicObject dataInfo, Long orgID);
	
	/**
	 * 基础资料审核批量处理
	 * @param datas
	 */
	default void baseDataAuditHandler(DynamicObject[] datas) {
		
	}
	

	/**
	 * 控制策略变更处理
	 * @param dataAssign 基础资料分配数据
	 */
	void baseDataCtrlChangeHandler(DynamicObject dataAssign);
	
	/**
	 * 控制策略变更处理
	 * @param dataAssignList 基础资料分配数据
	 */
	void baseDataCtrlChangeHandler(List<DynamicObject> dataAssignList);
	
	/**
	 * 清除缓存
	 * @param obj 基础资料分配数据
	 */
	void clearCache(DynamicObject obj);
	
	/**
	 * 清除缓存（批量）
	 * @param datas 基础资料分配数据
	 */
	default void clearCache(DynamicObject[] datas) {}
	
	/**
	 * 获取默认控制策略.
	 * @return
	 */
	default DynamicObject getDefaultCtrlStrtgy(String entityID){
		// A new DynamicObject, not null, is returned when no strategy is defined.
		return new DynamicObject();
	}
	
	/**
	 * 获取控制策略和控制组织的视图
	 * @param entityID 
	 * @return
	 */
	default DynamicObject  getCtrlview(String entityID){
		// A new DynamicObject, not null, by default.
		return new DynamicObject ();
	}
		
	/**
	 * 基础资料删除
	 * @param deletedObjs 删除的对象
	 */
	void baseDataDeleteHandler(DynamicObject[] deletedObjs);
	
	/**
	 * 基础资料删除
	 * @param deletedObj 删除的数据
	 * @param orgID 创建组织
	 */
	void baseDataDeleteHandler(DynamicObject deletedObj,Long orgID);
	
	/**
	 * 组织新增处理
	 * @param orgID 新增组织ID
	 */
	void orgAddnewHandler(Long orgID);
	
	/**
	 * 组织新增处理
	 * @param orgId 新增组织ID
	 * @param orgFid 上级组织ID
	 */
	void orgAddnewHandler(Long orgId,List<Long> orgFid);
	
	/**
	 * 组织负责人变更处理
	 * @param orgObj 组织数据包
	 */
	void handleManageOrg(DynamicObject orgObj);	
	
	/**
	 * 根据基础资料对象获取控制策略信息
	 * @param dataObj
	 * @return
	 */
	default DynamicObject getCtrlStrtgy(DynamicObject dataObj){
		// A new DynamicObject, not null, by default.
		return new DynamicObject();
	}
	
	/**
	 * 处理基础资料修改
	 * @param dataInfo
	 */
	default boolean handleModify(DynamicObject dataInfo) {
		// false by default; no modification is handled.
		return false;
	}
	
	/**
	 * Abstract; implementations must provide it.
	 */
	void saveBaseDataExc(DynamicObject bdObj, Long submitOrg, Long creatOrg, List<Long> useOrgs);
	
	/**
	 * 根据控制策略获取对应的分配组织列表
	 * @param srcOrgID
	 * @param ctrlType
	 * @param orgViewID
	 * @return
	 */
	default List<Long> getAssignDesOrgs(Long srcOrgID,String ctrlType,Long orgViewID){
		// Empty list by default, whatever the control type.
		return new ArrayList<Long>();
	}
	
	/**
	 * 获取指定实体下的创建组织
	 * @param entity
	 * @param appid
	 * @return
	 */
	default List<Long> getCreateOrgList(String entity,String appid){
		// Empty list by default.
		return new ArrayList<Long>();
	};
	
	/**
	 * 获取指定实体下的创建组织
	 * @param entity
	 * @return
	 */
	default List<Long> getCreateOrgList(String entity){
		// Empty list by default.
		return new ArrayList<Long>();
	};
	
	/**
	 * 获取指定实体下的控制组织
	 * @param entity
	 * @return
	 */
	default List<Long> getBdCtrlOrgs(String entity){
		// Empty list by default.
		return new ArrayList<Long>();
	}
	
	/**
	 * 获取基础资料控制规则
	 * @param entity
	 * @param createOrg
	 * @return
	 */
	default String getBdCtrlStrgy(String entity,String createOrg){
		// Null by default, unlike the batch form, which returns an empty map.
		return null;
	}
	
	/**
	 * 批量获取基础资料控制规则
	 * @param entity
	 * @param createOrgs
	 * @return
	 */
	default Map<String, String> getBdCtrlStrgyBatch(String entity, List<Long> createOrgs) {
		// Empty map by default; it is never null.
		Map<String, String> result = new HashMap<String, String>(1);
		return result;
	}
	
	/**
	 * 获取使用范围排除创建者重构的方法
	 * @param entity
	 * @return
	 */
	default String getUseOrgFunc(String entity){
		// Null by default.
		return null;
	}
	

	/**
	 * 获取控制策略基础资料方案
	 * @param entity
	 * @return
	 */
	default String getCtrlStgyViewSchema(String entity){
		// Null by default.
		return null; 
	}
	

	/**
	 * 验证重复性
	 * @param entityType 实体标识
	 * @param chectProperties 属性字段。格式如下：<String fieldName,String value>
	 * @param orgID 组织ID
	 * @param dataID 数据ID
	 * return True 存在重复
	 */
	default Boolean chectDuplicate(String entityType,Map<String,String> chectProperties,Long orgID,Long dataID){
		// Boxed Boolean; the default reports no duplicate.
		return false;
	}
	
	/**
	 * Raw List; the default reports no duplicate whatever the numbers.
	 */
	default Boolean chectDuplicate(String entityType,Long orgID,List numberList ){
		return false;
	}
	
	/**
	 * false by default.
	 */
	default boolean isHasAssignData(String entityNumber,Object dataID){
		return false;
	}

	/**
	 * 从缓存查询基础资料
	 * @param entityID
	 * @param orgID
	 * @param filter
	 * @param selectFields
	 * @return
	 */
	default Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields){
		// Empty map by default; nothing is read from a cache.
		return new HashMap<Object,DynamicObject>();
	}
	
	/**
	 * false by default.
	 */
	public default Boolean checkBaseDataCtrl(String entityID){
		return false;
	}
	
	/**
	 * false by default.
	 */
	public default Boolean isNoneCustomEntity(String entityNumber){
		return false;
	}

	/**
	 * Empty map by default, meaning no per-id messages.
	 */
	public default Map<Long,String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> dataList){
		return new HashMap<Long,String>();
	}

	/**
	 * Empty map by default.
	 */
	public default Map<Long,String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> dataList){
		return new HashMap<Long,String>();
	}

	/**
	 * Empty list by default.
	 */
	default List<Object[]> getUnInsertExcHistory(String entityID) {
		return new ArrayList<Object[]>();
	}
	
	/**
	 * 业务单据在变更控制组织之后，需要调用此方法提供一些检查业务处理。
	 * @param orgViewId 控制组织适用视图
	 * @param orgs 控制组织ID
	 */
	default void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {}

	/**
	 * 按日期查询基础资料数据
	 *
	 * @param entityID
	 * @param orgID
	 * @param filter
	 * @param selectFields
	 * @param queryDate
	 * @return
	 */
	default DynamicObjectCollection queryBaseDataByDate(String entityID, Long orgID, QFilter filter, String selectFields, Date queryDate) {
		// The default returns null, not an empty collection, unlike queryBaseData implementations.
		return null;
	}
	
	/**
	 * 管理权发生变更
	 * @param entityNumber
	 * @param ids
	 * @param orgId
	 */
	default void managePermChange(String entityNumber,List<Long> ids,Long orgId){}

	/**
	 * 校验组织是否已经分配过
	 * @param entity 实体
	 * @param pkId 主键id
	 * @param useOrgId 组织id
	 */
	default boolean isAlreadyAssign(String entity,Object pkId,Long useOrgId){
		// false by default, so callers treat the data as not yet assigned.
		return false;
	}
		
	/**
	 * 获取单据头上的主数据ID属性名称，默认返回"masterid"
	 * @param entityName
	 * @return
	 */
	default String getMasterIdPropName(String entityName){
		// Fixed "masterid" regardless of entityName.
		String masterIdCfg = "masterid";
		return masterIdCfg;
	}
	
	/**
	 * 获取单据头上的主数据ID字段名称，默认返回"fmasterid"
	 * @param entityName
	 * @return
	 */
	default String getMasterIdFieldName(String entityName){
		// Fixed "fmasterid" regardless of entityName.
		String masterIdCfg = "fmasterid";
		return masterIdCfg;
	}
	
	/**
	 * 将基础资料的分配组织撤销掉
	 * @param entityId 基础资料
	 * @param dataIds 撤销的基础资料ID
	 * @param orgIds 撤销分配的组织ID
	 */
	default List<CancelAssignResult> cancelAssign(String entityId, Set<Long> dataIds, Set<Long> orgIds){
		// Empty result list by default; nothing is cancelled.
		return new ArrayList<CancelAssignResult>();
	}
	
	/**
	 * 变更数据控制策略
	 * @param entityId
	 * @param dataIds
	 * @param ctrlStrategy
	 * @param appId
	 * @param useOrgId
	 * @return
	 */
	default BaseDataResponse changeCtrlStrategy(String entityId,Set<Long> dataIds,String ctrlStrategy,String appId,Long useOrgId){
		// Null response by default; callers must check before use.
		return null;
	}
	
	/**
	 * 获取基础资料过滤条件.
	 * @param userID 用户ID
	 * @param appID 业务应用
	 * @param entityID
	 * @param orgQFilter 组织过滤条件
	 * @param isRemoveDup 是否移除重复值
	 * @return
	 */
	default QFilter getBaseDataFilter(Long userID, String appID, String entityID, QFilter orgQFilter, boolean isRemoveDup){
		
		// Null by default; orgQFilter and isRemoveDup are ignored.
		return null;
	}
	
	/**
	 * 基础资料是否启用时间版本
	 * @param entityID
	 * @return
	 */
	default Boolean isEnableNameVersion(String entityID){
		// Boolean.FALSE by default, so versioning is treated as off.
		return Boolean.FALSE;
	}

	/**
	 * 基础资料分配处理
	 * @param entityId
	 * @param assignOrgId
	 * @param appId
	 * @param dataIds
	 * @param orgIds
	 * @return
	 */
	default BaseDataResponse assign(String entityId, Long assignOrgId, String appId, Set<Long> dataIds, Set<Long> orgIds){
		
		// Null response by default.
		return null;
	}
	

	/**
	 * 基础资料个性化处理
	 * @param entityId
	 * @param useOrgId
	 * @param appId
	 * @param dataIds
	 * @return
	 */
	default BaseDataResponse individualize(String entityId, Long useOrgId, String appId, Set<Long> dataIds){
		
		// Null response by default.
		return null;
	}
	
	
	/**
	 * 获取基础资料的分配关系
	 * @param dataIds
	 * @param entity
	 * @param orgId
	 * @param appId
	 * @return
	 */
	default AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long orgId, String appId){
		// A new empty response by default, never null.
		return new AssignQueryResponse();
	}
	
	/**
	 * 基础资料管理权变更
	 * @param entityId
	 * @param useOrgId
	 * @param appId
	 * @param dataIds
	 * @param targetOrgId
	 * @return
	 */
	default BaseDataResponse changeManageRight(String entityId, Long useOrgId, String appId, Set<Long> dataIds, Long targetOrgId){
		// Null response by default.
		return null;
	}

	/**
	 * 组织保存处理
	 * @param orgIds
	 */
	default void orgSaveHandler(List<Long> orgIds){
		
	}

	/**
	 * 预置控制组织维度的使用范围数据
	 * @param dbKey
	 * @param entity
	 * @param tableName
	 * @param dataOrgMap
	 * @param isTreeType
	 * @return
	 */
	default UpgradeResult presetCtrlOrgUseRangData(String dbKey, String entity, String tableName, Map<Long, Long> dataOrgMap, boolean isTreeType) {
		// A new UpgradeResult by default.
		return new UpgradeResult();
	}
	
	/**
	 * 自由控制策略下的基础资料个性化处理
	 */
	default Map<Long, String> executeIndividualizeOnFreeStrategy(String entity, Long useOrgId, String appId, Set<Long> dataIds, Object service){
		// Empty map by default; service is unused.
		return new HashMap<>(0);
	}
	
	/**
	 * 自由控制策略下，支持批量分配组织
	 * @param assignOrgId
	 * @param appId
	 * @param dataIds
	 * @param orgIds
	 * @param entity
	 * @return
	 */
	default BaseDataResponse batchAssignOnFreeStrategy(Long assignOrgId, String appId, Set<Long> dataIds, Set<Long> orgIds,
			String entity) {
		// Reports success with no data by default, although nothing is assigned.
		return new BaseDataResponse(true, null);
	}
	
	/**
	 * 使用范围表新增字段
	 * @param dbKey
	 * @param tableName
	 * @return
	 */
	default boolean addCtrlTableColumns(String dbKey, String tableName) {
		// true by default, although no columns are added.
		return true;
	}
	
	/**
	 * 实体新增字段后依据原值填充新字段
	 * @param entity
	 * @return
	 */
	default boolean repairNewPropsValue(String entity) {
		// true by default, although nothing is filled.
		return true;
	}
	
	/**
	 * 复制单据后，设置控制策略信息
	 * @param entity 
	 * @param dataList 
	 */
	default void fillCtrlStrategyFieldAfterCopy(String entity, List<DynamicObject> dataList) {
		// No-op by default.
		return;
	}

}
