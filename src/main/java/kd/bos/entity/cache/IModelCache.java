/*
 * Declares the cache behind a page's data model. Callers read the root entity and entry rows,
 * change entry rows by append, insert, delete, swap and move, and write back with storeAll,
 * storeChanged or storeEntry. isChanged, release and expireAfter cover the cache's lifetime, and a
 * removed-item flag marks deletions inside entries.
 */
package kd.bos.entity.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IEntryFilter;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkPublic;

/**
 * 页面模型缓存接口。
 */
@SdkPublic
public interface IModelCache extends IEntryFilter {

    public DynamicObject getRootDataEntity();

    public DynamicObject getEntryRowDataEntity(String entryKey, int row);

    public List<DynamicObject> getEntryRowDataEntities(String entryKey, int fromRow, int toRow);

    public DynamicObjectCollection getEntryRowDataEntities(EntryProp entryProp);

    public void appendEntryRows(String entryKey, DynamicObject[] rows);

    public void insertEntryRows(String entryKey, int row, DynamicObject[] rows);

    /**
     * 添加分录行
     */
    default void appendEntryRows(String entryKey, int row, DynamicObject[] rows) {
        insertEntryRows(entryKey, row, rows);
    }

    public void delEntryRow(String entryKey, int sn);

    public void delEntryRows(String entryKey, int[] sn);

    /**
     * The two moveEntryBlockRows defaults below have empty bodies, so an implementation that does
     * not override them ignores block moves, while swapEntryRow must always be implemented.
     */
    public void swapEntryRow(String entryKey, int index1, int index2);

    /**
     * 移动分录的行
     *
     * @param entryKey   分录标识
     * @param startIndex 移动前的起始位置
     * @param len        移动的行数
     * @param toIndex    移动后的位置
     */
    default void moveEntryBlockRows(String entryKey, int startIndex, int len, int toIndex) {

    }

    /**
     * 移动分录的行
     *
     * @param entryKey  分录标识
     * @param oldIndex 移动前的坐标
     * @param toIndex   移动后的坐标
     */
    default void moveEntryBlockRows(String entryKey, int[] oldIndex, int toIndex) {

    }

    public void storeAll(DynamicObject dataEntity);

    public void storeChanged();

    public DynamicObject getAll();

    int getEntryRowCount(String entryKey);
    
    /**
     * 删除缓存的分录数据
     * @param pageId 页面ID
     */
    public void deleteEntryData(String pageId);

    void release();
    
    boolean isChanged();

    /**
     * 设置页面缓存的超时时间
     * @param seconds 超时时间 单位 秒
     */
    void expireAfter(int seconds);

    /**
     * 返回删除分录内数据的标记
     *
     * @return Boolean
     */
    public Boolean getRemovedItemFlag();

    
    /**
     * 设置删除分录内数据的标记
     */
    public void setRemovedItemFlag(Boolean removedItemFlag);

    /**
     * 提供保存整个分录的方式
     * @param entryData
     */
    void storeEntry(DynamicObjectCollection entryData);

    /**
     * 根数据对象是否已经存在
     */
    default boolean isExistDataEntity(){
        // Defaults to true, so callers treat the root data entity as present unless an
        // implementation overrides this.
        return true;
    }


}
