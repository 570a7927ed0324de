/*
 * Flattens an array of bill data objects into lists of ExtendedDataEntity rows, one list per
 * entity name. Parse creates an empty list for every entity of the main type, wraps each header
 * object, walks each top-level entry collection, and recurses into nested entries. Each row is
 * stamped with its header index, its row indexes and the number from getBillNo. The other methods
 * read or append to that shared map, and each Parse that seeds the map replaces it, so earlier
 * rows are dropped.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ExtendedDataEntitySet {

    /**
     * Entity name to its rows in parse order; Parse swaps in a new map, so a reference taken
     * earlier keeps the old contents.
     */
    Map<String, List<ExtendedDataEntity>> extDataEntityMap = new HashMap(16);

    /**
     * 解析单据数据
     * @deprecated use {@link #Parse(DynamicObject[], MainEntityType)}
     */
    @Deprecated
    public void Parse(DynamicObject[] dataEntities) {
        // For null or empty input the type stays null: a null array then fails in the two-argument
        // Parse, and an empty one returns with the map untouched.
        MainEntityType mainType = null;
        if (dataEntities != null && dataEntities.length > 0) {
            mainType = (MainEntityType)dataEntities[0].getDataEntityType();
        }
        Parse(dataEntities, mainType);
    }

    /**
     * 解析单据数据
     */
    public void Parse(DynamicObject[] dataEntities, MainEntityType dType) {
        if (dataEntities == null) {
            throw new KDException(BosErrorCode.variableNotValid, ResManager.loadKDString("dataEntities不能为null", "ExtendedDataEntitySet_0", "bos-entity-metadata"));
        }
        MainEntityType mainType = dType;
        // An empty array with no type keeps the existing map; an empty array with a type resets it
        // to empty lists.
        if (dataEntities.length == 0 && mainType == null) {
            return;
        }
        if (mainType == null) {
            mainType = (MainEntityType)dataEntities[0].getDataEntityType();
        }
        // The later get(...).add calls, including the one for the main type's own name, depend on
        // a list already existing for every entity name.
        extDataEntityMap = new HashMap(16);
        for (EntityType entity : mainType.getAllEntities().values()) {
            extDataEntityMap.put(entity.getName(), new ArrayList());
        }
        // Example: two bills, the first with three entry rows, give header rows (0,0) and (1,0)
        // and entry rows (0,0), (0,1), (0,2) as (dataEntityIndex, rowIndex).
        int dataEntityIndex = 0;
        for (DynamicObject dataEntity : dataEntities) {
            String billNo = getBillNo(dataEntity);
            ExtendedDataEntity extDataEntity = new ExtendedDataEntity(dataEntity, dataEntityIndex, 0, billNo);
            extDataEntityMap.get(mainType.getName()).add(extDataEntity);
            for (EntityType entityType : mainType.getAllEntities().values()) {
                if (!(entityType instanceof EntryType)) {
                    continue;
                }
                EntryType entryType = (EntryType)entityType;
                EntryProp entryProp = (EntryProp)mainType.getProperties().get(entryType.getName());
                if (entryProp != null) {
                    addEntryRows(mainType, entryType, dataEntity, dataEntityIndex, billNo);
                }
            }
            dataEntityIndex++;
        }
    }

    private void addEntryRows(MainEntityType mainType, EntryType entryEntity, DynamicObject dataEntity, int dataEntityIndex, String billNo) {
        IDataEntityProperty entryProp = mainType.getProperties().get(entryEntity.getName());
        if (entryProp == null) {
            return;
        }
        DynamicObjectCollection entryRows = dataEntity.getDynamicObjectCollection(entryProp);
        int rowIndex = 0;
        List<ExtendedDataEntity> entryExtDataEntityList = extDataEntityMap.get(entryProp.getName());
        for (DynamicObject entryRow : entryRows) {
            ExtendedDataEntity entryExtDataEntity = new ExtendedDataEntity(entryRow, dataEntityIndex, rowIndex, billNo);
            entryExtDataEntityList.add(entryExtDataEntity);
            parseChildEntitys(entryEntity, entryRow, dataEntityIndex, rowIndex, billNo);
            rowIndex++;
        }
    }

    /**
     * Each EntryProp of the parent entry is a nested collection, and each child row records the
     * header index, the parent row index and its own subRowIndex. The recursion passes subRowIndex
     * down as the next level's rowIndex.
     */
    private void parseChildEntitys(EntryType parentType, DynamicObject parentRow, int dataEntityIndex, int rowIndex, String billNo) {
        for (IDataEntityProperty property : parentType.getProperties()) {
            if (!(property instanceof EntryProp)) {
                continue;
            }
            EntryProp childProp = (EntryProp) property;

            int subRowIndex = 0;
            DynamicObjectCollection childRows = parentRow.getDynamicObjectCollection(childProp);
            List<ExtendedDataEntity> childExtDataEntityList = extDataEntityMap.get(childProp.getName());
            for (DynamicObject childRow : childRows) {
                ExtendedDataEntity childExtDataEntity = new ExtendedDataEntity(childRow, dataEntityIndex, rowIndex, subRowIndex, billNo);
                childExtDataEntityList.add(childExtDataEntity);
                EntryType childType = (EntryType)childProp.getItemType();
                parseChildEntitys(childType, childRow, dataEntityIndex, subRowIndex, billNo);
                subRowIndex++;
            }

        }
    }

    /**
     * 通过实体标识查找获取扩展行
     */
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        // An unknown key or a null list gives an empty array; otherwise a new array is built, so
        // editing it leaves the stored list unchanged.
        if (!extDataEntityMap.containsKey(entityKey) || Objects.isNull(extDataEntityMap.get(entityKey))) {
            return new ExtendedDataEntity[0];
        }
        return extDataEntityMap.get(entityKey).toArray(new ExtendedDataEntity[0]);
    }

    /**
     * Base data uses its number property and bills use their bill-number property. Any other type,
     * a blank property name, an unknown property or a null value yields an empty string.
     */
    public String getBillNo(DynamicObject dataEntity) {
        String billNo = "";
        IDataEntityProperty billNoProp = null;
        IDataEntityType dType = dataEntity.getDataEntityType();
        if (dType instanceof BasedataEntityType) {
            BasedataEntityType mainType = (BasedataEntityType)dType;
            if (StringUtils.isNotBlank(mainType.getNumberProperty())) {
                billNoProp = mainType.findProperty(mainType.getNumberProperty());
            }
        } else if (dType instanceof BillEntityType) {
            BillEntityType mainType = (BillEntityType)dType;
            if (StringUtils.isNotBlank(mainType.getBillNo())) {
                billNoProp = mainType.findProperty(mainType.getBillNo());
            }
        }
        if (billNoProp == null) {
            return billNo;
        }
        Object value = billNoProp.getValue(dataEntity);
        if (value == null) {
            return billNo;
        }
        billNo = value.toString();
        return billNo;
    }

    /**
     * A missing key gets a new list that copies the rows, while an existing list is appended to;
     * duplicates are kept either way.
     */
    public void AddExtendedDataEntities(String entityKey, List<ExtendedDataEntity> rows) {
        if (!extDataEntityMap.containsKey(entityKey) || Objects.isNull(extDataEntityMap.get(entityKey))) {
            List<ExtendedDataEntity> entityList = new ArrayList<>();
            entityList.addAll(rows);
            extDataEntityMap.put(entityKey, entityList);
        } else {
            List<ExtendedDataEntity> entityList = extDataEntityMap.get(entityKey);
            entityList.addAll(rows);
        }
    }

    /**
     * Returns the live map, so edits through it change FindByEntityKey results until the next
     * Parse replaces it.
     */
    public Map<String, List<ExtendedDataEntity>> getExtDataEntityMap() {
        return extDataEntityMap;
    }

}
