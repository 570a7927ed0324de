/*
 * Static helpers that build lists of ORM query filters (QFilter) for basedata and referenced-bill
 * fields. Each list combines the field's core filters, row-level permission filters from the
 * permission services, a control-org filter, an assistant-property group filter and enabled/used
 * status filters. The two F7 builders add to any caller filters the property filters and then the
 * status filters from buildDataPermissionFilter. buildBaseDataPropertyQFilters calls the
 * WithoutControlOrgFilter variant and appends the control-org filter only when the returned result
 * flags it. Smaller utilities drop blank values, map CompareType to DTOs, merge two filters with
 * AND or OR, and chain zero checks onto dotted property paths.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DimensionPermOrgResult;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterUtil {
	/**
	 * The private constructor blocks instantiation; every member is static.
	 */
	private FilterUtil(){}
	
	/**
	 * 获取有效的值
	 * @param valueList
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> getValidValues(List<Object> valueList){
		// Keeps, in their original order, only the entries that StringUtils.isNotBlank accepts. A
		// null list gives an empty list, never null. The cast to T is unchecked, so a mismatched T
		// surfaces only where the caller reads an element.
		List<T> tmpValueList = new ArrayList<>();
		if(valueList != null){
			for(Object value :valueList){
				if(StringUtils.isNotBlank(value)) {
					tmpValueList.add((T) value);
				}
			}
		}
		return tmpValueList;
	}

	/**
	 * 根据比较符记录列表生成比较符DTO类列表
	 * @param compareTypes
	 * @return
	 */
	public static List<CompareTypeDto> getCompareTypeDtos(List<CompareType> compareTypes) {
		// Builds one DTO per CompareType, in input order. Visibility is not a constructor
		// argument, so it is copied with a separate setter call.
		List<CompareTypeDto> compareTypeDtos = new ArrayList<>(10);
		for(CompareType compareType : compareTypes) {
			CompareTypeDto compareTypeDto = new CompareTypeDto(compareType.getId(),
					compareType.getName(),
					compareType.isNeedInput(),
					compareType.getValue(),
					compareType.getGroupId(),
					compareType.getInputCtlType(),
					compareType.isFieldCompare(),
					compareType.isMulti(),
					compareType.isNumber(),
					compareType.isBetween());
			// 对比较符可见性进行处理
			compareTypeDto.setVisible(compareType.isVisible());
			compareTypeDtos.add(compareTypeDto);
		}
		return compareTypeDtos;
	}

	/**
	 * 合并过滤条件
	 * @param toQFilter
	 * @param fromQFilter
	 * @return
	 */
	public static QFilter combineFilter(QFilter toQFilter, QFilter fromQFilter) {
		// Merges with AND by default.
		return combineFilter(toQFilter,fromQFilter,LogicOperate.AND);
	}
	
	public static QFilter combineFilter(QFilter toQFilter, QFilter fromQFilter, LogicOperate logicOperate) {
		// Both arguments null gives null. With only one non-null, the result is that filter's
		// copy(). With both non-null, they are joined as copies. Any operator other than AND,
		// including null, takes the OR branch.
		QFilter qFilter = null;
		if (fromQFilter!=null && toQFilter != null) {
			if (logicOperate == LogicOperate.AND){
				qFilter = QFilter.and(fromQFilter.copy(),toQFilter.copy());
			}
			else {
				qFilter = QFilter.or(fromQFilter.copy(),toQFilter.copy());
			}
		}
		else if (fromQFilter != null) {
			qFilter = fromQFilter.copy();
		}
		else if (toQFilter != null) {
			qFilter = toQFilter.copy();
		}
		return qFilter;
	}
	
	/**
	 * 构建基础资料过滤条件
	 * @param basedataField
	 * @return
	 */
	public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String baseEntityTypeId, IBasedataField basedataField, String appId,String permissionItem){
		return buildBaseDataPropertyQFilters(model,baseEntityTypeId,basedataField,appId,permissionItem,null);
	}

	/**
	 * 构建基础资料过滤条件
	 * @param basedataField
	 * @return
	 */
	public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String baseEntityTypeId, IBasedataField basedataField,
															  String appId,String permissionItem,QFilter idQFilter){
		// The try-with-resources closes the trace span on every exit. Tags are added only when the
		// span is realtime, so the filter toString calls are skipped otherwise.
		try (EntityTraceSpan t = EntityTracer.create("kd.bos.entity.filter.FilterUtil", "buildBaseDataPropertyQFilters")) {
			BuildBaseDataPropertyQFiltersResult buildBaseDataPropertyQFiltersResult =
					buildBaseDataPropertyQFiltersWithoutControlOrgFilter(model, basedataField, appId, permissionItem);
			// The capacity is one larger than the base list, which leaves room for the optional
			// control-org filter.
			List<QFilter> qFilters = new ArrayList<>(buildBaseDataPropertyQFiltersResult.getQFilters().size()+1);
			qFilters.addAll(buildBaseDataPropertyQFiltersResult.getQFilters());
			if(t.isRealtime()) {
				t.addLocaleTag("baseDataPropertyQFilters", qFilters.toString());
				t.addLocaleTag("idQFilter", (idQFilter == null ? null : idQFilter.toString()));
			}
			// The flag is true only when neither the data-dimension branch nor the MainOrgProp
			// branch handled row-level permission. Those cases rely on the field's own control-org
			// filter, which can use idQFilter.
			if (buildBaseDataPropertyQFiltersResult.isNeedControlOrgFilter()) {
				//核心基础资料层面，需要处理控制策略分配到组织时的行级控制
				QFilter baseDataControlOrgQFilter = basedataField.getBaseDataControlOrgQFilter(model, baseEntityTypeId, idQFilter);
				if (baseDataControlOrgQFilter != null) {
					qFilters.add(baseDataControlOrgQFilter);
					if(t.isRealtime()) {
						t.addLocaleTag("baseDataControlOrgQFilter", baseDataControlOrgQFilter.toString());
					}
				}
			}
			return qFilters;
		}
	}

	/**
	 * 在buildBaseDataPropertyQFilters的基础上去掉baseDataControlOrgQFilter，增加布尔类型的标识，表明是否需要baseDataControlOrgQFilter。
	 *
	 * @param model
	 * @param basedataField
	 * @param appId
	 * @param permissionItem
	 * @return
	 */
	public static BuildBaseDataPropertyQFiltersResult buildBaseDataPropertyQFiltersWithoutControlOrgFilter(IDataModel model,
																										   IBasedataField basedataField,
																										   String appId,String permissionItem){
		// Stays false unless the permission checks below fall through to the last else.
		boolean isNeedControlOrgFilter = false;
		List<QFilter> qFilters = new ArrayList<>(10);
		try (EntityTraceSpan t = EntityTracer.create("kd.bos.entity.filter.FilterUtil", "buildBaseDataPropertyQFiltersWithoutControlOrgFilter")) {
			// The field's core filters always come first in the list.
			qFilters.addAll(basedataField.buildCoreFilterByString(model));
			if(t.isRealtime()) {
				t.addLocaleTag("basedataField.coreFilters", qFilters.toString());
			}

			//行级权限控制
			String dimFldKey = model.getDataEntityType().getPermissionControlType().getDataDimensionField();
			boolean isControlFuction = model.getDataEntityType().getPermissionControlType().isControlFunction();
			// The dimension field counts only when function control is on and the key is neither
			// blank nor the literal text "null".
			boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
			PermissionService permissionService = (PermissionService) kd.bos.service.ServiceFactory
					.getService(PermissionService.class);
			// The user id is read from the current request context, so a request context must
			// exist before this call.
			long userId = RequestContext.get().getCurrUserId();
			// Example: if the dimension field key equals this field's name and the user lacks
			// all-org permission on the main dimension, the filter "id in <permitted org ids>" is
			// appended. With all-org permission, nothing is added.
			if (isUseDimField && dimFldKey.equals(basedataField.getName())) {// 使用数据维度权限时，不需要前缀isuesdField
				DimensionPermOrgResult hasDimPermOrgResult = permissionService.getAllPermDimObj(userId, appId,
						model.getDataEntityType().getName(), permissionItem);
				// 构造SQL
				if (!hasDimPermOrgResult.getMainDimension().hasAllOrgPerm()) {
					List<Long> mainDimPermOrgsId = hasDimPermOrgResult.getMainDimension().getHasPermOrgs();
					QFilter idFilter = new QFilter("id", "in", mainDimPermOrgsId);
					qFilters.add(idFilter);
					if(t.isRealtime()) {
						t.addLocaleTag("DimPermOrg.dimPermissionFilter", idFilter.toString());
					}
				}
			} else if (basedataField instanceof MainOrgProp) {
				QFilter permissionFilter = ((MainOrgProp) basedataField).getPermissionFilter(
						model.getDataEntityType().getName(), appId,permissionItem);
				if(permissionFilter!=null){
					qFilters.add(permissionFilter);
					if(t.isRealtime()) {
						t.addLocaleTag("MainOrgProp.permissionFilter", permissionFilter.toString());
					}
				}

			} else {
				// This is the only place the flag becomes true. The caller must add the
				// control-org filter itself.
				isNeedControlOrgFilter = true;
			}

			//基础资料辅助属性的分组Filter
			if (basedataField instanceof AssistantProp) {
				QFilter groupQFilter = ((AssistantProp) basedataField).getGroupQFilter();
				if (groupQFilter != null) {
					qFilters.add(groupQFilter);
				}
			}

			if(t.isRealtime()) {
				t.addLocaleTag("qFilters", qFilters.toString());
			}
			// The list carries core, permission and group filters, never the control-org filter.
			return new BuildBaseDataPropertyQFiltersResult(isNeedControlOrgFilter, qFilters);
		}
	}
	
	/**
	 * 构建引用单据过滤条件
	 * @param refBillField
	 * @return
	 */
	public static List<QFilter> buildRefBillPropertyQFilters(IDataModel model, String baseEntityTypeId, IRefBillField refBillField
			, String appId,String permissionItem){
		List<QFilter> qFilters = new ArrayList<>();
		//只显示审核过的
		Boolean isShowDisabled = refBillField.isShowOnlyAudited();
		// The audit filter needs both the only-audited flag and a non-empty bill-status field
		// name. It then compares that field to "C".
		if(isShowDisabled){
			String billStatus = refBillField.getBillStatus();
			if(StringUtils.isNotEmpty(billStatus)){
				qFilters.add(new QFilter(billStatus,"=","C"));
			}
		}
		
		qFilters.addAll(refBillField.buildCoreFilterByString(model));
		
		//行级权限控制
		String dimFldKey = model.getDataEntityType().getPermissionControlType().getDataDimensionField();
		boolean isControlFuction = model.getDataEntityType().getPermissionControlType().isControlFunction();
		boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);	
		// Unlike the basedata version, this uses ICorePermissionService with the user id parsed
		// from the context's string id. A null result, or all-object permission, adds no filter.
		if (isUseDimField && dimFldKey.equals(refBillField.getName())) {// 使用数据维度权限时，不需要前缀isuesdField
			ICorePermissionService permissionService = (ICorePermissionService)kd.bos.service.ServiceFactory.getService(ICorePermissionService.class);
			long userId = Long.parseLong(RequestContext.get().getUserId());
			HasPermDimObjResult hasPermDimObjResult = permissionService.getHasPermDimObjs(userId,
					appId, model.getDataEntityType().getName(), permissionItem);
			if (hasPermDimObjResult != null && !hasPermDimObjResult.hasAllDimObjPerm()) {
				QFilter idFilter = new QFilter("id", "in", hasPermDimObjResult.getHasPermDimObjs());
				qFilters.add(idFilter);
			}
		} else if(refBillField instanceof MainOrgProp && !isUseDimField){
			QFilter permissionFilter = ((MainOrgProp)refBillField).getPermissionFilter(
					model.getDataEntityType().getName(), appId,permissionItem);			
			if(permissionFilter!=null){
				qFilters.add(permissionFilter);
			}
		}else {
			// 行级控制
			QFilter baseDataControlOrgQFilter = refBillField.getBaseDataControlOrgQFilter(model, baseEntityTypeId);
			if (baseDataControlOrgQFilter != null) {
				qFilters.add(baseDataControlOrgQFilter);
			}
		}
		
		//基础资料辅助属性的分组Filter
		if (refBillField instanceof AssistantProp) {
			QFilter groupQFilter = ((AssistantProp)refBillField).getGroupQFilter();
			if (groupQFilter != null) {
				qFilters.add(groupQFilter);
			}
		}
		return qFilters;
	}

	/**
	 * 构造数据权限过滤条件
	 * @param param
	 * @return
	 */
	public static List<QFilter> buildDataPermissionFilter(F7FilterParam param) {
		// 构建权限过滤条件
		if (param.getEntityType() == null) {
			// When the param has no entity type, it is resolved from the entity id and stored back
			// on the param, so later reads of getEntityType see it. A blank id returns an empty
			// list. A type that is not BasedataEntityType fails at the cast.
			if(StringUtils.isBlank(param.getEntityId())) {
				return new ArrayList<>();
			}
			MainEntityType type = EntityMetadataCache.getDataEntityType(param.getEntityId());
			param.setEntityType((BasedataEntityType) type);
		}
		List<QFilter> filters = new ArrayList<>();
		// 是否启用的过滤条件
		QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(param.getEntityType());
		// Each status filter is added only if its switch is on and PermissionFilterUtil returned a
		// filter.
		if (param.isEnable() && approvedQFilter != null) {
			filters.add(approvedQFilter);
		}
		// 是否使用过滤条件
		QFilter usedQFilter = PermissionFilterUtil.getUsedFilter(param.getEntityType());
		if (param.isShowUsed() && usedQFilter != null) {
			filters.add(usedQFilter);
		}
		return filters;
	}


	/**
	 * 构造行级控制条件
	 * @param userId
	 * @param appId
	 * @param entityNumber
	 * @return
	 */
	public static List<QFilter> buildDataPermFilter(long userId, String appId, String entityNumber) {
		ICorePermissionService permissionService = (ICorePermissionService) ServiceFactory
				.getService(ICorePermissionService.class);
		Map<String, Object> customParams = new HashMap<>();
		// The only custom parameter passed is isLookUp set to true. The result is an immutable
		// one-element list.
		customParams.put("isLookUp", true);
		return Collections.singletonList(permissionService.getDataPermWithOrg(userId, appId, entityNumber, customParams));
	}

	/**
	 * 构造特殊数据权限过滤条件
	 * @param timeService
	 * @param userService
	 * @param appId
	 * @param entityNumber
	 * @return
	 */
	public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService, String appId, String entityNumber) {
		// Always asks for the "view" permission. The result is an immutable one-element list.
		return Collections.singletonList(PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityNumber,
				"view", timeService, userService));
	}


	/**
	 * 构造数据权限过滤条件
	 * @param baseEntityId
	 * @param isShowUsed
	 * @param isShowApproved
	 * @return
	 */
	public static List<QFilter> buildDataPermissionFilter(String baseEntityId, boolean isShowUsed,
			boolean isShowApproved) {
		// Same status logic as the F7FilterParam overload, but the type is looked up by id each
		// time and the switches are passed directly.
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
		List<QFilter> filters = new ArrayList<>();
		// 是否启用的过滤条件
		QFilter approvedQFilter = PermissionFilterUtil.getApprovedFilter(mainEntityType);
		if (isShowApproved && approvedQFilter != null) {
			filters.add(approvedQFilter);
		}
		// 是否使用过滤条件
		QFilter usedQFilter = PermissionFilterUtil.getUsedFilter(mainEntityType);
		if (isShowUsed && usedQFilter != null) {
			filters.add(usedQFilter);
		}
		return filters;
	}
	
	
	/**
	 * 构建基础资料F7过滤条件
	 * @param basedataField
	 * @param model
	 * @param appId
	 * @return
	 */
	public static List<QFilter> buildBaseDataF7QFilters(IBasedataField basedataField, IDataModel model,
			String appId, String baseEntityTypeId,List<QFilter> userQFilters,String permissionItem,boolean isShowApproved) {
		// Order in the result: caller filters (null is skipped), then property filters, then
		// status filters. The list is new, so callers may modify it.
		List<QFilter> filters = new ArrayList<>();
		if (userQFilters != null) {
			filters.addAll(userQFilters);
		}

		//获取基础资料通用的行级过滤和数据权限过滤条件
		filters.addAll(buildBaseDataPropertyQFilters(model, baseEntityTypeId, basedataField, appId,permissionItem));
		// 是否使用、是否启用的过滤条件
		filters.addAll(buildDataPermissionFilter(baseEntityTypeId, basedataField.isShowUsed(), isShowApproved));
		
		return filters;
	}
	
	/**
	 * 构建引用单据F7过滤条件
	 * @param basedataField
	 * @param model
	 * @param appId
	 * @return
	 */
	public static List<QFilter> buildRefBillF7QFilters(IRefBillField basedataField, IDataModel model,
			String appId, String baseEntityTypeId,List<QFilter> userQFilters,String permissionItem,boolean isShowApproved) {
		// Same ordering as the basedata builder, but the property filters come from the
		// referenced-bill rules.
		List<QFilter> filters = new ArrayList<>();
		if (userQFilters != null) {
			filters.addAll(userQFilters);
		}

		//获取基础资料通用的行级过滤和数据权限过滤条件
		filters.addAll(buildRefBillPropertyQFilters(model, baseEntityTypeId,basedataField, appId,permissionItem));
		// 是否使用、是否启用的过滤条件
		filters.addAll(buildDataPermissionFilter(baseEntityTypeId, basedataField.isShowOnlyAudited(), isShowApproved));
		
		return filters;
	}

	public static QFilter decorateZero(QFilter qFilter) {
		// For each dot in the property path, ORs a "prefix = 0" filter onto qFilter. Example:
		// "a.b.c" has dots at 1 and 3, giving OR a = 0 OR a.b = 0. A path without dots is returned
		// unchanged. The return value of or is ignored, so the result relies on qFilter itself
		// being changed.
		for (int currentDot = qFilter.getProperty().indexOf("."); currentDot != -1;
			 currentDot = qFilter.getProperty().indexOf(".", currentDot + 1)) {
			qFilter.or(new QFilter(qFilter.getProperty().substring(0, currentDot), "=",
					0));
		}
		return qFilter;
	}

	public static QFilter decorateNotZero(QFilter qFilter) {
		// Mirror of decorateZero. Example: "a.b.c" gets AND a != 0 AND a.b != 0 appended, and the
		// same qFilter instance is returned.
		for (int currentDot = qFilter.getProperty().indexOf("."); currentDot != -1;
			 currentDot = qFilter.getProperty().indexOf(".", currentDot + 1)) {
			qFilter.and(new QFilter(qFilter.getProperty().substring(0, currentDot), "!=",
					0));
		}
		return qFilter;
	}
}
