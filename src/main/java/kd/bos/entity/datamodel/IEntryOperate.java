package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录行、数据操作接口
 *
 */
@SdkPublic
public interface IEntryOperate {

	/**
	 * 获取分录的当前行
	 *
	 * @param entryKey 分录属性
	 * @return
	 */
	int getEntryCurrentRowIndex(String entryKey);

	/**
	 * 设置分录的当前行
	 * @param entryKey 分录属性
	 * @param rowIndex 行
	 */
	void setEntryCurrentRowIndex(String entryKey, int rowIndex);

	/**
	 * 得到分录的数据行数
	 * @param entryKey 分录属性
	 * @return
	 */
	int getEntryRowCount(String entryKey);

	/**
	 * 从缓存中获取分录数据，只读
	 *
	 * @param entryKey  分录属性
	 * @param startIndex
	 * @param length
	 * @return DynamicObject[]
	 */
	DynamicObject[] getEntryEntity(String entryKey, int startIndex, int length);

	/**
	 * 创建新的分录数据
	 * @param entryKey 分录属性
	 * @return 新分录数据行号
	 */
	int createNewEntryRow(String entryKey);

	/**
	 * 创建新的分录数据
	 * @param entryKey 分录属性
	 * @param defaultEntryRow 默认分录数据，按照默认分录数据结构创建
	 * @return 新分录数据行号
	 */
	int createNewEntryRow(String entryKey, DynamicObject defaultEntryRow);

	/**
	 * 插入新的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndex 插入的list行
	 * @param defaultEntryRow 默认分录数据，按照默认分录数据结构创建
	 * @return 新分录数据行号
	 */
	int createNewEntryRow(String entryKey, int rowIndex, DynamicObject defaultEntryRow);

	/**
	 * 批量创建分录行，可用来提前分配list容量，使性能提升
	 * @param entryKey 分录key
	 * @param count 创建行数
	 * @return
	 */
	int[] batchCreateNewEntryRow(String entryKey, int count);
	
	/**
	 * 批量创建分录行，可用来提前分配list容量，使性能提升
	 * @param entryKey 分录key
	 * @param count 创建行数
	 * @return
	 */
	int[] batchCreateNewEntryRow(String entryKey, DynamicObject entryRow, int count);

	/**
	 * 删除分录数据
	 * @param entryKey 分录属性
	 */
	void deleteEntryData(String entryKey);

	/**
	 * 插入新的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndex 插入的list行
	 * @return int 新分录数据行号
	 */
	int insertEntryRow(String entryKey, int rowIndex);


	/**
	 * 批量插入新的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndex 插入的list行
	 * @param insertRows 要插入的行数
	 * @return int 新分录数据行号
	 */
	int[] appendEntryRow(String entryKey, int rowIndex, int insertRows);

	/**
	 * 获取指定行后若干行符合条件的行数
	 * @param templateEntryKey
	 * @param rowIndex
	 * @return
	 */
	int getEntryNextRowCount(String templateEntryKey, int rowIndex);

	/**
	 * 获取指定行后若干有符合条件的行
	 * @param templateEntryKey
	 * @param rowIndex
	 * @param containSelf
	 * @return
	 */
	int[] getEntryNextRows(String templateEntryKey, int rowIndex, boolean containSelf);

	/**
	 * 复制一行或者多行到另外一个分录中
	 * @param entryKey 分录属性
	 * @param rowIndexes 	要复制的行的索引
	 * @param needLinkEntry 是否需要拷贝关联子单据单据体的数据
	 */
	void copyEntryRow(String entryKey, int[] rowIndexes, boolean needLinkEntry);


	/**
	 * 复制一行或者多行到另外一个分录中
	 * @param entryKey 分录属性
	 * @param rowIndexes 	要复制的行的索引
	 * @param needLinkEntry 是否需要拷贝关联子单据单据体的数据
	 * @param nextPos  复制到下一行 true、复制到当前行 false
	 */
	default void copyEntryRow(String entryKey, int[] rowIndexes, boolean needLinkEntry, boolean nextPos) {
	}

	/**
	 * 删除指定的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndex 删除数据
	 */
	void deleteEntryRow(String entryKey, int rowIndex);

	/**
	 * 删除指定的分录数据
	 * @param entryKey 分录属性
	 * @param rowIndexs 要删除多行索引的数组
	 */
	void deleteEntryRows(String entryKey, int[] rowIndexs);

	/**
	 * 上移一行
	 * @param entryKey
	 * @param rowIndex
	 * @return int 移动后行号
	 */
	int moveEntryRowUp(String entryKey, int rowIndex);

	/**
	 * 上移多行
	 * @param entryKey
	 * @param rowIndexs
	 */
	void moveEntryRowsUp(String entryKey, int[] rowIndexs);


	/**
	 * 下移一行
	 * @param entryKey
	 * @param rowIndex
	 */
	int moveEntryRowDown(String entryKey, int rowIndex);

	/**
	 * 下移多行
	 * @param entryKey
	 * @param rowIndexs
	 */
	void moveEntryRowsDown(String entryKey, int[] rowIndexs);

	/**
	 * 获取指定分录行的数据实体对象
	 * @param entryKey 分录属性
	 * @param rowIndex 行号
	 * @return DynamicObject 分录行数据实体对象
	 */
	DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

	/**
	 * 获取指定分录行的数据实体对象
	 * 
	 * @param entryKey
	 * @param rowIndex
	 * @param parentRowIndex 父节点的行号
	 * @return
	 */
	default DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
		// Default yields null for every row, so callers need a null check unless the model
		// supports nested entries.
		return null;
	}
	

	/**
	 * 只读的获取分录数据，从缓存中获取分录行数据对象
	 *
	 * @param entryKey 分录属性
	 * @return DynamicObjectCollection 分录行数据集合
	 */
	DynamicObjectCollection getEntryEntity(String entryKey);

	/**
	 * 根据分录属性获得分录分段信息。
	 * @param entryKey 分录属性
	 * @return
	 */
	EntryInfo getEntryPageInfo(String entryKey);

	/**
	 * Internal hook that replaces cached entry rows with the given collection.
	 */
	@SdkInternal
	void updateEntryCache(DynamicObjectCollection dynamicObjects);
	
	/**
	 *  置顶
	 * @param entryKey
	 * @param selectRows
	 */
	void setEntryRowTop(String entryKey, int[] selectRows);
	
	/**
	 * 置底
	 * @param entryKey
	 * @param selectRows
	 */
	void setEntryRowBottom(String entryKey, int[] selectRows);
	
	/**
	 * 批量填充分录字段值
	 * @param entryKey
	 * @param currentRow
	 * @param selProps
	 * @param values
	 * @param batchFillNull
	 * @return 填充成功的行数,-1代表异常
	 */
	default int batchFillEntry(String entryKey, int currentRow, List<IDataEntityProperty> selProps, Object[] values,
			boolean batchFillNull) {
		// The default returns -1, the error value, so callers must not read it as a row count.
		return -1;
	}
	
    /**
     * 根据字段小计
     * 
     * @param fieldKey
     * @param valueList
     */
	default void totalEntriesByCondition(String fieldKey, List<Tuple<BigDecimal, BigDecimal>> valueList) {
	}

	/**
	 * 某一段连续的分录行或多段连续分录行在指定分录内进行上移下移。
	 *
	 * @param targetEntryKey
	 * @param formIndexs
	 * @param toIndex
	 * @return true 如果当前分录内有聚合字段且可以sourceToTarget 配置,则刷新目标分录，此时调用直接换行操作，否则调用连续行移动
	 */
	default boolean togetherMoveEntryRow(String targetEntryKey, int[] formIndexs, int toIndex) {
		// Default false means no target entry was refreshed and callers fall back to moving
		// contiguous row blocks.
		return false;
	}

}
