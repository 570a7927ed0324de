/*
 * Text property that exposes a sub-entry's rows as one JSON string and writes such a string back
 * into those rows. Its own name is the sub-entry key followed by five characters, which
 * getSubEntryProp strips to find the SubEntryProp on the same entity type. Reading assigns IDs to
 * rows that lack one and then serializes the rows with their index. Writing parses the JSON and
 * reloads the rows only when the row count differs. The property always reports itself dirty.
 */
package kd.bos.entity.property;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IDirtyProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.id.ID;

/**
 * 支持单据序时簿的属性
 */
public class SubEntryTextProp extends TextProp implements IDirtyProperty {

    public SubEntryTextProp() {

        // No default value, so new records start without JSON text.
        this._defaultValue = null;
    }

    private SubEntryProp getSubEntryProp(DynamicObject dataEntity) {

        // Example: a name made of "entry" plus five characters becomes "entry". If the lookup
        // finds no SubEntryProp, a RuntimeException naming this property is thrown.
        String subEntryKey = getName().substring(0, getName().length() - 5);
        IDataEntityProperty entryProp = dataEntity.getDataEntityType().getProperties().get(subEntryKey);
        if (entryProp instanceof SubEntryProp) {
            return (SubEntryProp) entryProp;
        } else {
            throw new RuntimeException(String.format(ResManager.loadKDString("获取子单据体失败.%1$s", "SubEntryTextProp_0",
                    "bos-entity-metadata", new Object[0]), getName()));
        }

    }

    @Override
    public Object getDTValueFast(DynamicObject dataEntity) {

        SubEntryProp subEntryProp = getSubEntryProp(dataEntity);
        DynamicObjectCollection rows = (DynamicObjectCollection) subEntryProp.getValueFast(dataEntity);
        if (rows == null) {
            return null;
        }
        // IDs are assigned before serializing so that the JSON carries a key for every row.
        setSubEntryId(rows);
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeIndex(true);
        return SerializationUtils.toJsonString(DataEntitySerializer.serializerToMap(subEntryProp.getItemType(), rows,
                option));

    }

    private void setSubEntryId(DynamicObjectCollection rows) {
        DynamicObjectType dt = rows.getDynamicObjectType();
        if (dt.getPrimaryKey() == null) {
            return;
        }
        ISimpleProperty pkProperty = (ISimpleProperty) dt.getPrimaryKey();
        // A full set of IDs, one per row, is made up front and consumed in order only by rows with
        // an empty key. Example: with three rows where only the second is empty, that row takes
        // ids[0] and the other two IDs go unused.
        Object[] ids = newIds(pkProperty, rows.size());
        int i = 0;
        for (DynamicObject row : rows) {
            if (isEmptyPK(pkProperty, row.getPkValue())) {
                pkProperty.setValueFast(row, ids[i++]);
            }
        }
    }

    private Object[] newIds(ISimpleProperty pkProperty, int count) {
        if (pkProperty.getPropertyType() == String.class) {
            // String keys get string IDs; any other key type gets long IDs boxed as Long.
            return ID.genStringIds(count);
        } else {
            long[] ids = ID.genLongIds(count);
            Object[] ret = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ret[i] = ids[i];
            }
            return ret;
        }
    }

    private boolean isEmptyPK(ISimpleProperty pkProperty, Object pk) {
        if (pk == null) {
            return true;
        }
        if (pkProperty.getPropertyType() == String.class) {
            return StringUtils.isEmpty((String) pk);
        } else {
            // For keys that are not strings, only a Long zero counts as empty.
            return pk.equals(0L);
        }
    }

    protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {

        SubEntryProp subEntryProp = getSubEntryProp(dataEntity);
        DynamicObjectCollection cols = (DynamicObjectCollection) subEntryProp.getValueFast(dataEntity);

        // A null value leaves the rows as they are.
        if (newValue == null) {
            // 不需要处理,为了保证影子会修改的数据没人修改
        } else {
            JSONObject object = JSON.parseObject((String) newValue);
            if (object == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<Object> o = (List<Object>) ((Map<String, Object>) object).get("data");
            // Rows are rebuilt only when the JSON data list has a different length from the
            // current rows. When the counts are equal, the current rows are kept even if their
            // contents differ.
            if (o.size() != cols.size()) {
                cols.clear();
                DataEntitySerializer.deserializerFromMap((Map<String, Object>) object, cols,
                        subEntryProp.getItemType(), null);
                // Sequence numbers restart from the collection's start row index.
                setSeq(cols.getStartRowIndex(), cols, subEntryProp.getItemType());
                // 加载的数据,不应该标记成修改状态
                for (DynamicObject col : cols) {
                    col.getDataEntityState().setFromDatabase(true);
                }
            }
        }

    }

    private void setSeq(int start, List<DynamicObject> cols, IDataEntityType itemType) {

        IDataEntityProperty propSeq = itemType.getProperties().get("seq");
        if (propSeq != null) {
            for (int i = 0; i < cols.size(); i++) {
                // Seq numbers start at one: start 0 with three rows gives 1, 2, 3. Nothing happens
                // if the item type has no seq property.
                propSeq.setValueFast(cols.get(i), (start + i) + 1);
            }
        }

    }

    @Override
    public boolean isDirty() {
        // Always true, so this property is always treated as changed.
        return true;
    }

}
