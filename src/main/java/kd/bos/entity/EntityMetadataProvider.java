/*
 * Loads runtime metadata from a metadata service and turns its JSON strings into typed objects:
 * app info, menus, entity types, operations, link sets, table definitions and permission settings.
 * Entity type lookups first read a local disk cache keyed by entity number and fall back to the
 * service, writing single lookups back to the cache. Menu lists pass through two filters in a
 * fixed order: first the pure-platform blacklist, then the run-mode and product-setting
 * blacklists. Most other methods either delegate straight to the service or return null or an
 * empty value when the service returns a blank string.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.config.EnvConfigurationUtil;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.entity.pureplatform.PurePlatformBlackList;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.runmode.RunModeService;
import kd.bos.org.utils.Utils;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;

/**
 * 实体元数据提供者，通过元数据服务加载运行期元数据。
 */
public class EntityMetadataProvider implements IEntityMetaDataProvider {
    /**
     * Resource group name used with ResManager to load this class's localized error messages.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    private Log logger = LogFactory.getLog(getClass());
    /**
     * Every load in this class goes through this service; it is set once by a constructor and
     * never reassigned.
     */
    private MetadataService metadataService;

    /**
     * JSON key on each reference property type; createRefEntityType keeps a type's Props only when
     * this key holds true.
     */
    private static final String MASTER = "Master";

    public EntityMetadataProvider() {
        // The no-argument constructor looks up the shared service from ServiceFactory; the other
        // constructor lets a caller supply its own instance.
        this((MetadataService) ServiceFactory.getService(MetadataService.class));
    }

    public EntityMetadataProvider(MetadataService metadataService) {
        this.metadataService = metadataService;
    }

    @Override
    public String getRuntimeMetadataVersion(String number) {
        return metadataService.getRuntimeMetadataVersion(number);
    }

    @Override
    public Map<String, String> batchLoadRuntmeMetadataVersion(Collection<String> numbers) {
        return metadataService.batchLoadRuntimeMetadataVersion(numbers);
    }

    @Override
    public AppInfo getAppInfo(String number) {
        String infoStr = metadataService.loadAppInfo(number);
        // A blank response means the app has no runtime metadata, so this throws rather than
        // returning null.
        if (StringUtils.isBlank(infoStr)) {
            ErrorCode errorCode = new ErrorCode("bos.appMetaDataNotExist", ResManager.loadKDString("应用%s运行期元数据不存在。", "EntityMetadataProvider_0", "bos-entity-metadata"));
            throw new KDException(errorCode, new Object[] {number});
        }
        AppInfo info = (AppInfo) SerializationUtils.fromJsonString(infoStr, AppInfo.class);
        // The JSON can deserialize into an object with no number; that case is reported to the
        // caller as null, not as an error.
        if (StringUtils.isBlank(info.getNumber()))
            info = null;
        return info;
    }

    @Override
    public List<AppMenuInfo> getAppMenusInfoByAppId(String number) {
        String infoStr = metadataService.getAppMenusInfoByAppId(number);
        // Starts as an empty list, so an app with no stored menus yields an empty list and is only
        // logged at info level.
        List<AppMenuInfo> menus = new ArrayList(10);
        if (StringUtils.isBlank(infoStr)) {
            this.logger.info("应用【" + number + "】运行期菜单元数据不存在。");
        } else
            menus = SerializationUtils.fromJsonStringToList(infoStr, AppMenuInfo.class);
        // The pure-platform filter runs before the run-mode and product filters; both remove items
        // in place from this same list.
        removePurePlatformBlackList(menus);
        removeByBlacklist(number, menus);
        return menus;
    }

    /**
     * @Description 根据纯平台环境菜单黑名单remove菜单 @Param menus @return void
     */

    private void removePurePlatformBlackList(List<AppMenuInfo> menus) {
        // Any exception is logged and swallowed, so menus removed before the failure stay removed
        // and the rest are returned unfiltered.
        try {
            if (Utils.isListEmpty(menus)) {
                return;
            }
            // Outside a pure-platform environment the list is left untouched.
            if (!EnvConfigurationUtil.isPurePlatform()) {
                return;
            }
            this.logger.info("纯平台环境启用菜单黑名单。");
            // Uses the iterator's remove so items can be dropped while iterating; the list must
            // therefore support removal.
            Iterator<AppMenuInfo> it = menus.iterator();

            while (it.hasNext()) {
                AppMenuInfo menu = it.next();
                // A menu is dropped if its id is in either platform blacklist or equals the fixed
                // id below, or if it belongs to the app "bal"; checks run in order and stop at the
                // first match.
                if (PurePlatformBlackList.getSysMenuBlackList().contains(menu.getId())) {
                    // 系统管理下菜单黑名单
                    it.remove();
                } else if (PurePlatformBlackList.getBaseMenuBlackList().contains(menu.getId())) {
                    // 基础服务下菜单黑名单
                    it.remove();
                } else if ("0N6MYZEOHTU7".equals(menu.getId())) {
                    it.remove();
                } else if (menu.getAppId().equals("bal")) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            this.logger.error("根据纯平台环境菜单黑名单remove菜单出错", e);
        }

    }

    /**
     * @Description 根据运行模式应用表单黑名单去掉菜单 类PurePlatformBlackList 纯平台黑名单已有 @Param
     *              appNumber,menus @return void
     */
    private void removeByBlacklist(String appNumber, List<AppMenuInfo> menus) {
        // Failures are logged with the app number and swallowed, so the caller still receives the
        // menu list, possibly only partly filtered.
        try {
            if (Utils.isListEmpty(menus)) {
                return;
            }
            // 运行模式的表单黑名单
            RunModeService runModeService = (RunModeService) ServiceFactory.getService(RunModeService.class);
            // The run-mode code selects which entity blacklist applies to this app.
            int product = runModeService.getRunModeCode();
            List<String> formBlacklist = runModeService.loadEntityBlacklistByAppNumber(product, appNumber);

            // 产品配置的表单黑名单
            ICoreProductSettingService productService =
                (ICoreProductSettingService) ServiceFactory.getService(ICoreProductSettingService.class);

            List<String> blackForms = productService.getFormBlackListByAppId(appNumber);
            //菜单黑名单
            List<String> blackMenuIds = productService.getAppMenuBlackList(appNumber);

            // First pass: drops menus whose non-blank form id is in the run-mode form blacklist.
            // Menus without a form id are never removed here.
            if (Utils.isListNotEmpty(formBlacklist)) {
                Iterator<AppMenuInfo> it = menus.iterator();
                while (it.hasNext()) {
                    AppMenuInfo menu = it.next();
                    if (StringUtils.isNotBlank(menu.getFormId())) {
                        if (formBlacklist.contains(menu.getFormId())) {
                            it.remove();
                        }
                    }
                }
            }

            // Second pass runs when either product list is non-empty. By operator precedence a
            // menu is removed when its form id is non-blank and in either form list, or,
            // independently, when its menu id is in the menu blacklist. For example, a menu with a
            // blank form id and id "m1" is removed if blackMenuIds contains "m1".
            if (Utils.isListNotEmpty(blackForms) || Utils.isListNotEmpty(blackMenuIds)) {
                Iterator<AppMenuInfo> it = menus.iterator();
                while (it.hasNext()) {
                    AppMenuInfo menu = it.next();
                    if (StringUtils.isNotBlank(menu.getFormId())
                            && (formBlacklist.contains(menu.getFormId())
                            || blackForms.contains(menu.getFormId()))
                            || blackMenuIds.contains(menu.getId())) {
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            this.logger.error(String.format("根据运行模式应用{%s}表单黑名单去掉菜单出错", appNumber), e);
        }
    }

    @Override
    public AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        // Reuses the filtered menu list, so a menu hidden by any blacklist is reported as absent.
        List<AppMenuInfo> menus = getAppMenusInfoByAppId(appNumber);
        if (menus == null) {
            ErrorCode errorCode = new ErrorCode("bos.appMetaDataNotExist", ResManager.loadKDString("应用%1$s的运行期菜单%2$s不存在。", "EntityMetadataProvider_3", "bos-entity-metadata"));
            throw new KDException(errorCode, new Object[] {appNumber, menuId});
        }
        AppMenuInfo menu = null;
        // Linear search by menu id; the first match wins and null is returned when no menu
        // matches.
        for (AppMenuInfo menuInfo : menus) {
            if (menuInfo.getId().equals(menuId)) {
                menu = menuInfo;
                break;
            }
        }
        return menu;
    }

    @Override
    public MainEntityType getDataEntityType(String number) {
        // A null or empty cached string counts as a cache miss.
        String str = EntityMetadataLocalDiskCache.get(RuntimeMetaType.Entity, number);
        if (str == null || str.length() == 0) {
            str = metadataService.loadEntityMeta(number);
            if (str == null || str.length() == 0)
                throw new KDException(BosErrorCode.entityMetaDataNotExist, new Object[] { number });
            // Only a non-empty service result is cached, so a missing entity is requested from the
            // service again on every call.
            EntityMetadataLocalDiskCache.put(RuntimeMetaType.Entity, number, str);
        }

        // The JSON's own type information decides the concrete class; the cast assumes it is a
        // MainEntityType.
        MainEntityType dt = (MainEntityType)EntityItemTypes.fromJsonString(str);

        return dt;
    }

    @Override
    public RefEntityType getRefEntityType(String number) {
        // Same cache-then-service lookup as getDataEntityType, but the JSON is rewritten into a
        // reduced reference type.
        String str = EntityMetadataLocalDiskCache.get(RuntimeMetaType.Entity, number);
        if (str == null || str.length() == 0) {
            str = metadataService.loadEntityMeta(number);
            if (str == null || str.length() == 0) {
                throw new KDException(BosErrorCode.entityMetaDataNotExist, new Object[] { number });
            }
            EntityMetadataLocalDiskCache.put(RuntimeMetaType.Entity, number, str);
        }

        return createRefEntityType(str);
    }

    /**
     * 批量获取引用实体类型。
     *
     * @param numbers
     * @return Map&lt;String number,RefEntityType&gt;
     */
    @Override
    public Map<String, RefEntityType> getRefEntityTypes(Collection<String> numbers) {
        // Numbers found in the disk cache go straight into the map; the rest are gathered so the
        // service is called once for all of them.
        Map<String, String> refEntityStrMap = new HashMap(numbers.size());
        List<String> notCacheNumbers = new ArrayList(16);
        for (String number : numbers) {
            String str = EntityMetadataLocalDiskCache.get(RuntimeMetaType.Entity, number);
            if (str == null || str.length() == 0) {
                notCacheNumbers.add(number);
            } else {
                refEntityStrMap.put(number, str);
            }
        }

        // Results from the batch call are not written back to the disk cache. A number the service
        // leaves out of its map gets no entry and raises no error, while one it maps to an empty
        // string makes the loop below throw. Duplicate input numbers collapse into one map key.
        refEntityStrMap.putAll(metadataService.loadEntityMetas(notCacheNumbers));

        Map<String, RefEntityType> resultMap = new HashMap(refEntityStrMap.size());

        for (Map.Entry<String, String> entry : refEntityStrMap.entrySet()) {
            String str = entry.getValue();
            if (str == null || str.length() == 0) {
                throw new KDException(BosErrorCode.entityMetaDataNotExist, new Object[] { entry.getKey() });
            }
            resultMap.put(entry.getKey(), createRefEntityType(str));
        }
        return resultMap;
    }

    @Override
    public String getEntityNumberById(String entityId) {
        return metadataService.getEntityNumberById(entityId);
    }

    @Override
    public String getAppNumberById(String id) {
        return metadataService.getAppNumberById(id);
    }

    @Override
    public Map<String, String> getAppNumberByEntityNumbers(List<Object> entityNumbers) {
        return metadataService.getAppNumberByEntityNumbers(entityNumbers);
    }

    @Override
    public Map<String, Object> getDataEntityOperate(String entityNumber, String operKey) {
        String str = metadataService.loadEntityOperationMeta(entityNumber, operKey);
        // Logs entity number, operation key and the raw JSON joined with no separator.
        this.logger.debug(entityNumber + operKey + str);

        if (StringUtils.isBlank(str)) {
            // Unlike the other lookups, a missing operation throws a plain RuntimeException
            // carrying a localized message.
            throw new RuntimeException(
                String.format(ResManager.loadKDString("实体%1$s上没有编码为%2$s的操作",
                    "EntityMetadataProvider_4", BOS_ENTITY_METADATA), entityNumber, operKey));
        }
        return (Map)SerializationUtils.fromJsonString(str, Map.class);
    }

    @Override
    public Operations getDataEntityOperations(String entityNumber) {

        // The entity number is passed both as the entity and as the item key of the operations
        // metadata.
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.Operations.getValue(),
            entityNumber);
        if (StringUtils.isBlank(str)) {
            // A blank result gives an empty Operations object rather than null.
            return new Operations();
        }
        return (Operations)SerializationUtils.fromJsonString(str, Operations.class);
    }

    @Override
    public List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        List<Map<String, Object>> list = new ArrayList(10);
        List<String> listOperate = metadataService.loadEntityAllOperationMeta(entityNumber);

        // Each string is one operation's JSON, deserialized into a generic map in the service's
        // order.
        for (String operate : listOperate) {
            Map<String, Object> operateMap = (Map)SerializationUtils.fromJsonString(operate, Map.class);
            list.add(operateMap);
        }
        return list;
    }

    @Override
    public Map<String, List<String>> getDataEntityOperationKeys(Collection<String> entityNumbers) {
        return metadataService.getDataEntityOperationKeys(entityNumbers);
    }

    @Override
    public Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber) {
        List<String> strlist = metadataService.loadEntityNetCtrlOperationMeta(entityNumber);
        this.logger.debug(entityNumber);
        // Returns null, not an empty map, when there is no net-control operation.
        if (strlist == null || strlist.isEmpty()) {
            return null;
        }
        // Groups operation maps by their groupId value. For example, three entries with groupIds
        // g1, g2, g1 give g1 mapped to two maps and g2 to one, each list in input order.
        Map<String, List<Map<String, Object>>> netCtrl = new HashMap();
        for (String str : strlist) {
            Map<String, Object> map = (Map)SerializationUtils.fromJsonString(str, Map.class);
            String groupId = (String)map.get("groupId");
            List<Map<String, Object>> list = (List)netCtrl.get(groupId);
            if (list == null) {
                list = new ArrayList();
                netCtrl.put(groupId, list);
            }
            list.add(map);
        }
        return netCtrl;
    }

    @Override
    public DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
        // Loads the full entity type first, so a missing entity throws here before any sub-type is
        // built.
        return getDataEntityType(entityNumber).getSubEntityType(properties);
    }

    @Override
    public FilterCondition getBaseDataFieldFilterMeta(String entityNumber, String key) {
        String filter = metadataService.loadBaseDataFieldFilterMeta(entityNumber, key);
        // Returns null when no filter is stored for this field key.
        if (!StringUtils.isBlank(filter)) {
            FilterCondition filterCondition = (FilterCondition)SerializationUtils.fromJsonString(filter, FilterCondition.class);
            return filterCondition;
        }

        return null;
    }

    @Override
    public String getPluginScripts(String scriptName) {
        String strPlugin = metadataService.loadFormPluginScriptMeta("", scriptName);
        return strPlugin;
    }

    @Override
    public List<String> getFeatureEnabledEntity(String entityNumber, String featureName) {
        // The feature name is the item key; a blank result gives an empty, mutable list.
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.Features.getValue(), featureName);
        if (StringUtils.isBlank(str))
            return new ArrayList();
        return SerializationUtils.fromJsonStringToList(str, String.class);
    }

    @Override
    public LinkSetElement getLinkSet(String entityNumber) {
        // Returns null when the entity has no link set stored.
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.LinkSet.getValue(),
            entityNumber);
        if (StringUtils.isBlank(str)) {
            return null;
        }

        LinkSetElement linkSet = (LinkSetElement)SerializationUtils.fromJsonString(str, LinkSetElement.class);
        return linkSet;
    }

    @Override
    public CtLinkSetElement getCtLinkSet(String entityNumber) {
        // Same pattern as getLinkSet, for the CtLinkSet metadata type.
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.CtLinkSet.getValue(),
            entityNumber);

        if (StringUtils.isBlank(str)) {
            return null;
        }

        CtLinkSetElement ctLinkSet = (CtLinkSetElement)SerializationUtils.fromJsonString(str, CtLinkSetElement.class);
        return ctLinkSet;
    }

    @Override
    public TableDefine loadTableDefine(String entityNumber, String entityKey) {
        // Looks a table definition up by entity number and entity key; returns null when nothing
        // is stored.
        String str = metadataService.loadTableDefine(entityNumber, entityKey);

        if (StringUtils.isBlank(str)) {
            return null;
        }

        TableDefine tableDefine = (TableDefine)SerializationUtils.fromJsonString(str, TableDefine.class);
        return tableDefine;
    }

    @Override
    public TableDefine loadTableDefine(Long tableId) {
        // Same lookup, but by table id.
        String str = metadataService.loadTableDefine(tableId);

        if (StringUtils.isBlank(str)) {
            return null;
        }

        TableDefine tableDefine = (TableDefine)SerializationUtils.fromJsonString(str, TableDefine.class);
        return tableDefine;
    }

    @Override
    public PermissionControlType getPermissionControlType(String entityNumber) {
        // Reads the item stored under the fixed key CtrlType; returns null when it is blank.
        String str = metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.PermissionControlType.getValue(), "CtrlType");
        if (StringUtils.isBlank(str)) {
            return null;
        }

        PermissionControlType permissionControlType = (PermissionControlType)SerializationUtils.fromJsonString(str, PermissionControlType.class);
        return permissionControlType;

    }

    /**
     * 获取权限项
     * @param entityNumber
     * @return
     */
    @Override
    public Set<String> getPermissionItems(String entityNumber) {
        return metadataService.loadPermissionItems(entityNumber);
    }

    /**
     * 获取业务对象授权配置数据
     * @param entityNumber
     * @return
     */
    @Override
    public Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(String entityNumber) {
        // Stays null when no principal relation metadata exists, so callers must handle a null
        // map.
        Map<String, OrgRelationConfig> mapPrincipalRelation = null;
        String str = metadataService.loadEntityPrincipalRelationMeta(entityNumber);
        if (StringUtils.isNotBlank(str)) {
            List<OrgRelationConfig> lstRelation = SerializationUtils.fromJsonStringToList(str, OrgRelationConfig.class);
            mapPrincipalRelation = new HashMap<String, OrgRelationConfig>(16);
            for (OrgRelationConfig relation : lstRelation) {
                // Relations are keyed by their trustee's number; when two relations share a
                // trustee, the later one in the list replaces the earlier.
                String key = relation.getTrustee().getNumber();
                mapPrincipalRelation.put(key, relation);
            }
        }
        return mapPrincipalRelation;
    }

    @Override
    public Map<String, List<String>> getEnabledControlsMap(String formId) {
        return metadataService.getEnabledControlsMap(formId);
    }

    private RefEntityType createRefEntityType(String str) {
        // Works on the raw JSON map so it can be changed before it is turned into a typed object.
        Map<String, Object> jsonMap = (Map) SerializationUtils.fromJsonString(str, Map.class);
        // Whether the source is a bill is recorded before the type marker is overwritten, because
        // the check below needs the original value.
        boolean isBill = jsonMap.get("_Type_").equals("BillEntityType");
        // Changing the type marker makes EntityItemTypes.fromMap build a RefEntityType whatever
        // the stored entity type was.
        jsonMap.put("_Type_","RefEntityType");

        List<Map<String, Object>> refPropTypes = (List) jsonMap.get("RefPropTypes");

        if (refPropTypes != null) {
            for (Map<String, Object> refPropType : refPropTypes) {
                // Props is kept only when Master is present and true; a missing, null or false
                // Master strips the nested properties to keep the reference type small.
                if(!refPropType.containsKey(MASTER) ||
                        refPropType.get(MASTER) == null || !((Boolean)refPropType.get(MASTER))){
                    refPropType.remove("Props");
                }
            }
        }

        RefEntityType refEntityType = (RefEntityType) EntityItemTypes.fromMap(jsonMap);
        if (isBill) {
            // For bill entities, scans the top-level Properties for one named billno, ignoring
            // case. For example, a property with Name "BillNo" matches, and setBillNo is then
            // called with the lowercase "billno".
            boolean hasBillNo = ((ArrayList<HashMap>)jsonMap.get("Properties")).stream()
                    .anyMatch(p-> "billno".equalsIgnoreCase(((HashMap<String,String>)p).get("Name")));
            if (hasBillNo) {
                refEntityType.setBillNo("billno");
            }
        }
        return refEntityType;
    }

}
