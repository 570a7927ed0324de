/*
 * Defines the main business-organization field, which is mandatory, aliased forgid and named org.
 * It fills the field's default from context variables or from the selected or current org,
 * accepting a candidate only if canBeMainOrg passes. That check asks the permission service about
 * the add-new permission item when it is bound to the entity, and then asks the org service
 * whether the org has this field's org function. buildCoreFilterByString resolves the app id the
 * same way and limits lookup to the orgs the user may add under.
 */
package kd.bos.entity.property;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class MainOrgProp extends OrgProp {
    private static final long serialVersionUID = -8849204091501748765L;
    /**
     * 是否具备当前功能点权限
     */
    public static final String PARAMKEY_HASRIGHT = "hasright";
    /**
     * 新增时所在功能点
     */
    private static final String ADD_NEW_PERMITEMID = "47156aff000000ac";

    /**
	* 修改保存，是否修改主业务组织
	*/
	private static final String IS_CHANGING_MAIN_ORG = "isChangingMainOrg";
    
	/**
	* 修改保存，需要新的主业务组织值
	*/
	private static final String NEW_ORG_VALUE = "newOrgValue";
	
    private static Log log = LogFactory.getLog(MainOrgProp.class);

    public MainOrgProp() {
        // These defaults are also declared by the annotated getters below.
        setMustInput(true);
        setAlias("forgid");
        setName("org");
    }
    
    /**
	 * 基类方法
	 * 
	 * 主业务组织前端控件类型为"org"
	 *
	 * @return 字段类型
	*/
    @Override
    public String getFilterControlType() {
        return "org";
    }
    
    /**
     * 默认必录为true
     */
    @SimplePropertyAttribute(name = "MustInput")
    @DefaultValueAttribute("true")
    @KSMethod
    public boolean isMustInput(){
        // Returns true even if setMustInput(false) was called.
        return true;
    }
    
    /**
     * 默认别名为forgid
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("forgid")
    @KSMethod
    public String getAlias(){
    	return super.getAlias();
    }
    
    /**
     * 默认name为org
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("org")
    @KSMethod
    public String getName(){
    	return super.getName();
    }

	/**
	 * 是否绑定新增权限
	 */
	private boolean isBindingAddNewPerm(String entityId) {
		// Delegates to the permission service to ask whether add-new permission is bound to this
		// entity id.
		ICorePermissionService permissionService = (ICorePermissionService) ServiceFactory
				.getService(ICorePermissionService.class);
		return permissionService.isBindingAddNewPerm(entityId);
	}

    @Override
	@KSMethod
	public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
			// A context variable named like this field (e.g. "org") takes priority. If the change
			// flag is also present, NEW_ORG_VALUE replaces it: org="100" with newOrgValue="200"
			// checks 200. The value is set only if canBeMainOrg accepts it, and the method returns
			// either way.
			Object value = model.getContextVariable(this.getName());
			long orgId = 0;
			if (value != null) {
				orgId = Long.parseLong(value.toString());
				
				//处理修改时设置主业务组织参数传递过来（新的主业务组织），需要重新计算，并取该值派发。只针对参数值有效，避免影响其他场景。
				if (model.getContextVariable(IS_CHANGING_MAIN_ORG) != null) {
					orgId = Long.parseLong((String) model.getContextVariable(NEW_ORG_VALUE));
				}
				
				if (canBeMainOrg(orgId, model)) {
					this.setFieldValue(model, dataEntity, orgId);
				}
				return;
			}else {
				//处理根据主业务组织传递过来参数，作为新主业务组织并派发
				if (model.getContextVariable(IS_CHANGING_MAIN_ORG) != null) {
					 // With no field variable but the change flag present, the new org goes to the
					 // field named by context variable "mainOrgProName" through model.setValue
					 // instead of this field.
					 orgId = Long.parseLong((String) model.getContextVariable(NEW_ORG_VALUE));
					 if (canBeMainOrg(orgId, model)) {
						 model.setValue((String)model.getContextVariable("mainOrgProName"), orgId);
					 }
					 return;
				}
			}

		// 检查单据控制策略中，是否基于[记录创建组织]
		// 是，则返回，不在此设置默认值
		// 否，则使用[记录创建组织]需要的默认值
		
		boolean hasCtrlstrategy = getdefaultctrl(dataEntity.getDataEntityType().getName());
		DynamicObjectType dynamicObjectType = dataEntity.getDynamicObjectType();
		if (dynamicObjectType instanceof MainEntityType) {
			MainEntityType mainEntityType = (MainEntityType) dynamicObjectType;
			String mainOrg = mainEntityType.getMainOrg();
			if("createorg".equals(mainOrg) && hasCtrlstrategy){
				return;
			}
		}
		
		Long defOrgId = calcDefaultValue(model);
		// Both null and zero mean no usable default, leaving the field unset.
		if (defOrgId != null && Long.compare(0, defOrgId) != 0) {
			this.setFieldValue(model, dataEntity, defOrgId);
		}
	}
    
    

	/**
	 * 是否存在指定单据的单据控制策略
	 * 
	 * @param entity 单据标识
	 * @return 是否存在
	 */
	private boolean getdefaultctrl(String entity) {
		// The handler returns the first non-empty fid; no rows or only empty ids give a blank
		// result, which is read as no strategy.
		String sql = "select fid from  t_bd_defaultctrlstrategy where fbasedataid = ?";
		String id = DB.query(DBRoute.basedata, sql, new Object[] { entity }, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				String id = null;
				while (rs.next()) {
					id = rs.getString("fid");
					if (!StringUtils.isEmpty(id)) {
						return id;
					}
				}
				return id;
			}
		});
		return !StringUtils.isBlank(id);
	}

	public Long calcDefaultValue(IDataModel model) {
		// A non-blank SELECT_ORG_ID wins but is returned only if valid; the current org is then
		// not tried. When blank, selectOrgId stays 0, so the current org is used only if it is
		// non-zero and valid.
		long currentOrgId = RequestContext.get().getOrgId();
		String selectOrgIdStr = (String) model.getContextVariable("SELECT_ORG_ID");
		long selectOrgId = 0;
		if (StringUtils.isNotBlank(selectOrgIdStr)) {
			selectOrgId = Long.parseLong(selectOrgIdStr);
			if (canBeMainOrg(selectOrgId, model)) {
				return selectOrgId;
			}
		} else if (currentOrgId != selectOrgId && canBeMainOrg(currentOrgId, model)) {
			return currentOrgId;
		}

		return null;
	}
    
    /**
     * Permission is checked only when add-new permission is bound and context hasright is not
     * "true". The app id comes from the APPID app number, else the IDefValueProvider, else the
     * entity's business app. A blank id from the first two also falls back to the business app.
     * After permission, a zero org is rejected, a blank org function accepts, and otherwise the
     * org service must find the org for that function.
     */
    private boolean canBeMainOrg(long orgId, IDataModel model) {
		String entityId = model.getDataEntityType().getName();
		String orgFunc = getOrgFunc();
		boolean checkPermBoolResult = false;
		boolean isBindingPerm = isBindingAddNewPerm(entityId);
		Object param_HasRight = model.getContextVariable(PARAMKEY_HASRIGHT);
		boolean hasRight = param_HasRight != null && Boolean.parseBoolean(param_HasRight.toString());
		if (hasRight) {
			isBindingPerm = false;
		}
		if (isBindingPerm) {
			long userId = Long.parseLong(RequestContext.get().getUserId());
			String appNumber = (String) model.getContextVariable("APPID");
			StringBuilder builder = new StringBuilder();
			builder.append("appId:===========getContextVariable:").append(appNumber);
			IDefValueProvider defValueProvider = (IDefValueProvider) model.getService(IDefValueProvider.class);
			String appId = null;
			if (StringUtils.isBlank(appNumber)) {
				if (defValueProvider == null) {
					appNumber = model.getDataEntityType().getBizAppNumber();
					appId = AppMetadataCache.getAppInfo(appNumber).getId();
					builder.append("appId:===========appNumber is null and defValueProvider is null,appId: ")
							.append(appId);
				} else {
					appId = defValueProvider.getAppId(model);
					builder.append("appId:===========appNumber is null and defValueProvider is not null, appId: ")
							.append(appId).append(" className: ").append(defValueProvider.getClass().getName());
				}
			} else {
				appId = AppMetadataCache.getAppInfo(appNumber).getId();
				builder.append("appId:===========appNumber is not null appId: ").append(appId);
			}

			if (StringUtils.isBlank(appId)) {
				appNumber = model.getDataEntityType().getBizAppNumber();
				appId = AppMetadataCache.getAppInfo(appNumber).getId();
				builder.append("appId:===========getBizAppNumber is select  ").append(appId);
			}

			int checkPermIntResult = ((ICorePermissionService) ServiceFactory.getService(ICorePermissionService.class))
					.checkPermission(userId, orgId, appId, entityId, ADD_NEW_PERMITEMID);
			// A non-zero result from checkPermission counts as permitted.
			checkPermBoolResult = checkPermIntResult != 0;
			log.info(builder.toString());
		}
		// The zero check comes after the permission call, so a remote check still happens for org
		// 0.
		if (orgId == 0)
			return false;

		if (isBindingPerm && !checkPermBoolResult) {
			return false;
		}
		if (StringUtils.isBlank(orgFunc)) {
			return true;
		}

		DynamicObject org = ((IOrgService) ServiceFactory.getService(IOrgService.class)).getBizOrg(orgId, orgFunc);
		return org != null;
    }

    /**
     * Lets callers supply the binding flag and authorized org set instead of calling the
     * permission service; authOrgIds is read only when isBindingPerm is true.
     */
    public boolean canBeMainOrg(long orgId, boolean isBindingPerm, Set<Long> authOrgIds) {
        return this.canBeMainOrg(orgId, getOrgFunc(), isBindingPerm, authOrgIds);
    }

	private boolean canBeMainOrg(long orgId, String orgFunc, boolean isBindingPerm,
			Set<Long> authOrgIds) {
		if (orgId == 0)
			return false;

		if (isBindingPerm && !authOrgIds.contains(orgId)) {
			return false;
		}

		if (StringUtils.isBlank(orgFunc)) {
			return true;
		}

		DynamicObject org = ((IOrgService) ServiceFactory.getService(IOrgService.class)).getBizOrg(orgId, orgFunc);
		return org != null;
	}

	/**
	 * 构建筛选条件
	 * 
	 * @param model 数据模型
	 * @return 筛选条件
	*/
    @SuppressWarnings("deprecation")
	@KSMethod
	public List<QFilter> buildCoreFilterByString(IDataModel model) {
        // When add-new permission is bound, the app id is resolved as in canBeMainOrg. Full org
        // permission adds no filter. Otherwise the filter is id in the permitted set, or id equals
        // -1 when that set is empty.
        List<QFilter> filters = super.buildCoreFilterByString(model);
		String entityId = model.getDataEntityType().getName();
        if ( isBindingAddNewPerm(entityId)) {
			StringBuilder builder = new StringBuilder();
            long userId = Long.parseLong(RequestContext.get().getUserId());
            String appNumber = (String) model.getContextVariable("APPID");
            builder.append("appId:===========getContextVariable: ").append(appNumber);
            IDefValueProvider defValueProvider = (IDefValueProvider) model.getService(IDefValueProvider.class);	
            String appId = null;
			if (StringUtils.isBlank(appNumber)) {
				if (defValueProvider == null) {
					appNumber = model.getDataEntityType().getBizAppNumber();
					appId = AppMetadataCache.getAppInfo(appNumber).getId();
					builder.append("appId:===========appNumber is null and defValueProvider is null,appId: ")
							.append(appId);
				} else {
					appId = defValueProvider.getAppId(model);
					builder.append("appId:===========appNumber is null and defValueProvider is not null, appId: ")
							.append(appId).append(" className: ").append(defValueProvider.getClass().getName());
				}
			} else {
				appId = AppMetadataCache.getAppInfo(appNumber).getId();
				builder.append("appId:===========appNumber is not null appId: ").append(appId);
			}

			if (StringUtils.isBlank(appId)) {
				appNumber = model.getDataEntityType().getBizAppNumber();
				appId = AppMetadataCache.getAppInfo(appNumber).getId();
				builder.append("appId:===========getBizAppNumber is select  ").append(appId);
			}

            QFilter orgFilter = null;
            HasPermOrgResult hasPermOrgResult = ((ICorePermissionService) ServiceFactory.getService(ICorePermissionService.class))
                    .getAllPermOrgs(userId, appId, entityId, ADD_NEW_PERMITEMID);
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                if (!hasPermOrgResult.getHasPermOrgs().isEmpty()) {

                    Set<Long> idSet = new HashSet<Long>();
                    idSet.addAll(hasPermOrgResult.getHasPermOrgs());
                    orgFilter = new QFilter("id", "in", idSet);
                } else {
                    orgFilter = new QFilter("id", "=", -1);
                }
                filters.add(orgFilter);
            }
			log.info(builder.toString());
        }
        return filters;
    }

	public QFilter getPermissionFilter(String entityId, String appId, String permissionItem) {
		// Delegates to PermissionFilterUtil with this property and null, "" and -1 for its other
		// arguments.
		return PermissionFilterUtil.getMainOrgFilter(this, entityId, appId, null, "", -1,
				permissionItem);
	}
}
