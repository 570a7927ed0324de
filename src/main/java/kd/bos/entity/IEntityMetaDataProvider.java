/*
 * Contract for looking up entity metadata, runtime versions, operations, link sets, table
 * definitions and app or menu information by entity number or id. Implementations must supply the
 * abstract lookups. The default methods give fallbacks: some return null, some return empty or new
 * containers, and the batch version lookup loops over the single lookup.
 */
package kd.bos.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;

public interface IEntityMetaDataProvider {

    MainEntityType getDataEntityType(String entityNumber);

    String getRuntimeMetadataVersion(String entityNumber);

    default Map<String, String> batchLoadRuntmeMetadataVersion(Collection<String> entityNumbs) {

        // Null or empty input returns an immutable empty map. Otherwise getRuntimeMetadataVersion
        // is called once per element, and duplicate numbers collapse into one key.
        if (entityNumbs == null || entityNumbs.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap(entityNumbs.size());
        for (String entityNumber : entityNumbs) {
            result.put(entityNumber, getRuntimeMetadataVersion(entityNumber));
        }
        return result;
    }

    RefEntityType getRefEntityType(String entityNumber);

    default Map<String, RefEntityType> getRefEntityTypes(Collection<String> entityNumbers) {
        // The default is null rather than an empty map, so callers must allow for null unless an
        // implementation overrides it.
        return null;
    }

    String getEntityNumberById(String id);

    Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey);

    default Operations getDataEntityOperations(String entityNumber) {
        return new Operations();
    }

    List<Map<String, Object>> getDataEntityOperate(String entityNumber);

    default Map<String, List<String>> getDataEntityOperationKeys(Collection<String> entityNumbers) {
        return Collections.emptyMap();
    }

    Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber);

    Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(String entityNumber);

    DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties);

    FilterCondition getBaseDataFieldFilterMeta(String entityNumber, String fieldKey);

    LinkSetElement getLinkSet(String linkSetNumber);

    CtLinkSetElement getCtLinkSet(String ctLinkSetNumber);

    String getPluginScripts(String scriptNumber);

    TableDefine loadTableDefine(String entityNumber, String entityKey);

    TableDefine loadTableDefine(Long tableId);

    default PermissionControlType getPermissionControlType(String entityNumber) {
        // The default is null, unlike getPermissionItems below, whose default is a new empty
        // mutable set.
        return null;
    }

    default Set<String> getPermissionItems(String entityNumber) {
        return new HashSet();
    }

    /**
     * 从缓存加载获取实体对应应用信息
     */
    default AppInfo getAppInfo(String entityNumber) {
        return null;
    }

    /**
     * 获取应用下的菜单
     */
    default List<AppMenuInfo> getAppMenusInfoByAppId(String appNumber) {
        return null;
    }

    /**
     * 获取指定菜单信息
     */
    default AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        return null;
    }

    /**
     * 通过ID获取应用编码
     * @return 应用编码
     */
    default String getAppNumberById(String id) {
        return null;
    }

    /**
     * The feature option is passed here as a String, not as the FeatureOption enum.
     */
    List<String> getFeatureEnabledEntity(String appId, String FeatureOption);

    default Map<String, List<String>> getEnabledControlsMap(String formId) {
        // The default is a new mutable empty map on each call.
        return new HashMap(16);
    }

    /**
     * 通过实体编码批量获取所属应用的编码
     */
    default Map<String, String> getAppNumberByEntityNumbers(List<Object> entityNumbers) {
        return new HashMap(16);
    }

}
