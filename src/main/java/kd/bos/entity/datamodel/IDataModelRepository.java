package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * 数据模型中的数据接口，定义数据模型中的数据的增、查、删、改操作。<br>
 * 提供给数据模型内部调用的接口方法。
 *
 */
public interface IDataModelRepository extends IEntryFilter {
    /**
     * 移动多段连续的分录行
     *
     * @param prop
     * @param startFormIndex
     * @param moveLen
     * @param toRowIndex
     */
    default void moveEntryBlockRows(EntryProp prop, int startFormIndex, int moveLen, int toRowIndex) {

    }

    /**
     * 移动分录行的数据，formIndexs中记录需要移动的行，toRowIndex记录这些行需要移动到的目标行
     *
     * @param prop
     * @param formIndexs
     * @param toRowIndex
     */
    default void moveEntryBlockRows(EntryProp prop, int[] formIndexs, int toRowIndex) {

    }

	
	/**
	 * 交换分录数据
	 * 
	 * @param entryKey 分录属性
	 * @param rowIndex 位置1
	 * @param otherRowIndex 位置2
	 */
	void swapEntryRow(String entryKey, int rowIndex, int otherRowIndex);
	
    /**
	 * 更新缓存
	 * 
	 * @param entryKey
	 */
	void updateCache(String entryKey);
	
	/**
	 * entryKey分录下新增多行dynamicObject(size=rows.length)，未指定插入位置行，追加到分录最后
	 * 
	 * @param entryKey
	 * @param rows
	 */
	void addNewRows(String entryKey, DynamicObject[] rows);
	
	/**
	 * 根据字段和其位置获取DynamicObject
	 * 
	 * @param property
	 * @param rowIndex
	 * @return
	 */
	DynamicObject getDataEntityByField(IDataEntityProperty property, int rowIndex, int parentRowIndex);
			
	/**
	 * 获取指定分录的数据行数
	 * @param entryKey 分录属性
	 * @return
	 */
	int getEntryRowCount(String entryKey);

	/**
	 * 获取最近一次的dynamicObject
	 *
	 * @return
	 */
	DynamicObject getAll();

	/**
	 * 删除一行数据操作
	 * @param entryKey 分录属性
	 * @param rowIndex 删除行
     */
	void deleteEntryRow(String entryKey, int rowIndex);

	/**
	 * 删除多行数据操作
	 * @param entryKey
	 * @param rowIndexes
     */
	void deleteEntryRows(String entryKey, int[] rowIndexes);

	/**
	 * 删除制定分录所有数据
	 * @param entryKey
	 */
	void deleteEntryData(String entryKey);

	/**
	 * 获取某一行数据实体对象
	 * @param entryKey
	 * @param rowIndex
	 * @return
     */
	public DynamicObject getEntryRow(String entryKey, int rowIndex);

	/**
	 * 获取某一行数据实体对象
	 * 
	 * @param entryKey
	 * @param rowIndex
	 * @param parentRowIndex
	 * @return
     */
	default DynamicObject getEntryRow(String entryKey, int rowIndex, int parentRowIndex) {
		// Default yields null, so implementations without nested entries report no row for any
		// parent index.
		return null;
	}

	/**
	 * 获取分录的数据
	 * @param entryKey 分录属性
	 * @return
     */
	DynamicObjectCollection getEntry(String entryKey);
	
	/**
	 * 获取分录的数据
	 * @param entryKey 分录属性
	 * @return
     */
	DynamicObject[] getEntry(String entryKey, int startIndex, int length);
	
	/**
	 * 获取主实体对象
	 * @return
	 */
	DynamicObject getRootEntity();

	/**
	 * 分录删除模式切换
	 * @param removedItemFlag
     */
	void setRemovedItemFlag(Boolean removedItemFlag);
	/**
	 * 释放资源
	 */
	void release();
	
	/**
	 * 插入新的分录数据
	 * @param property 分录属性
	 * @param rowIndex 插入的list行号
	 * @param defaultEntry 当基础录入批量加行的时候，携带默认值的行，主要用户 核算纬度的批量添加
	 * */
	void insertEntryRow(EntryProp property, int rowIndex, DynamicObject defaultEntry);


	/**
	 * 插入新的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndex 插入的list行号
	 * @param dataObjects 批量生成分录行，主要用于交换配置导入，点击数据返填操作
	 * */
	default void insertEntryRow(String entryKey, int rowIndex, DynamicObject[] dataObjects) {

	}

	/**
	 * 插入多行到指定Entry
	 * @param entryProp  Entry实体属性
	 * @param rowIndex  插入位置
	 * @param dataObjects 插入数据对象数组
	 */
	default void appendEntryRows(EntryProp entryProp, int rowIndex, DynamicObject[] dataObjects) {
		// Each row goes to rowIndex + k, keeping input order: inserting 3 rows at 5 fills
		// positions 5, 6 and 7. A null array throws.
		for (int k = 0; k < dataObjects.length; k++) {
			insertEntryRow(entryProp, rowIndex + k, dataObjects[k]);
		}
	}

	/**
	 * 设置缓存过期时间
	 * @param seconds
	 */
	void cacheExpireAfter(int seconds);

	/**
	 * 设置缓存的集合数据
	 * @param entryKey 分录key
	 * @param entryRows 缓存的行集合
	 */
	void updateEntryCache(String entryKey, DynamicObjectCollection entryRows);
	/**
	 * 是否存在数据实体
	 * @return
	 */
	default boolean isExistDataEntity(){
		// Defaults to true; only implementations that may lack a data entity override it.
		return true;
	}
	
}
