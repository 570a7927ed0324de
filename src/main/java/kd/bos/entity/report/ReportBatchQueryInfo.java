/*
 * Holds the settings for reading a report's result in batches: rows per batch, the current batch
 * index, the cache id of the dataset being split, a large-data flag, and limits for cached rows
 * and for rows per Excel sheet. The dataset is not stored in the object. Each call to getBatchBy
 * looks it up again by its cache id, so only the id needs to be serialized. getCurrentBatchRows
 * and getBatchCount both work from that lookup and from countPerBatch, so the cache id and the
 * batch size must be set before either is called.
 */
package kd.bos.entity.report;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 分批查询信息
 */
@SdkPublic
public class ReportBatchQueryInfo implements Serializable, IReportBatchQueryInfo {
	private static final long serialVersionUID = -3998107307936771163L;
	/**
	 * 是否大数据
	 */
	private boolean largeData = false;
	/**
	 * 是否大数据
	 * @return
     */
	public boolean isLargeData() {
		return largeData;
	}
	/**
	 * 是否大数据
	 * @param largeData
     */
	public void setLargeData(boolean largeData) {
		this.largeData = largeData;
	}
	/**
	 * 每批的数量，-1表示不分批
	 */
	private int countPerBatch = -1;
	/**
	 * 当前批索引(从0开始)
	 */
	private int currentBatchIndex;

	/**
	 * 分批数据集缓存id
	 */
	private String batchByDataSetCacheId;

	/**
	 * 每批的数量，-1表示不分批
	 * @return
	 */
	public int getCountPerBatch() {
		return countPerBatch;
	}
	/**
	 * 每批的数量
	 * @param countPerBatch 每批的数量，-1表示不分批
	 */
	@Override
	public void setCountPerBatch(int countPerBatch) {
		this.countPerBatch = countPerBatch;
	}
	/**
	 * 当前批索引(从0开始)
	 * @return
	 */
	@Override
	public int getCurrentBatchIndex() {
		return currentBatchIndex;
	}
	/**
	 * 当前批索引(从0开始)
	 * @param currentBatchIndex
	 */
	public void setCurrentBatchIndex(int currentBatchIndex) {
		this.currentBatchIndex = currentBatchIndex;
	}

	/**
	 * 获取当前批的数据
	 * @return 行列表
	 */
	@Override
	public List<Row> getCurrentBatchRows() {
		// The row offset is index times batch size, so index 2 with 100 rows per batch starts at
		// row 200 and reads up to 100 rows.
		int start = getCurrentBatchIndex() * getCountPerBatch();
		return this.getBatchBy().getList(start, getCountPerBatch());
	}

	/**
	 * 分批数据集缓存id
	 */
	public String getBatchByDataSetCacheId() {
		return batchByDataSetCacheId;
	}
	/**
	 * 分批数据集缓存id
	 * @param batchByDataSetCacheId
	 */
	public void setBatchByDataSetCacheId(String batchByDataSetCacheId) {
		this.batchByDataSetCacheId = batchByDataSetCacheId;
	}

	/**
	 * 用于分批的数据集，如果{@link CachedDataSet}未创建，这里返回null
	 * @return 用于分批的数据集
	 */
	@Override
	@JsonIgnore
	public CachedDataSet getBatchBy() {
		// A blank cache id means no cached dataset was created, so the method returns null and
		// does not ask Algo.
		if(StringUtils.isBlank(getBatchByDataSetCacheId())) {
			return null;
		}
		return Algo.getCacheDataSet(getBatchByDataSetCacheId());
	}

	/**缓存最大查询结果集行数
	 */
	private int maxRowCountCached = 100000;

	/**缓存最大查询结果集行数
	 */
	public int getMaxRowCountCached() {
		return maxRowCountCached;
	}

	/**缓存最大查询结果集行数
	 */
	@Override
	public void setMaxRowCountCached(int maxRowCountCached) {
		this.maxRowCountCached = maxRowCountCached;
	}

	/**
	 * excel每个sheet页最大导出数，默认为100万
	 */
	private int maxExcelRowCountPerSheet = 1000000;

	/**
	 * excel每个sheet页最大导出数，默认为100万
	 */
	public int getMaxExcelRowCountPerSheet() {
		return maxExcelRowCountPerSheet;
	}

	/**
	 * excel每个sheet页最大导出数，默认为100万
	 */
	@Override
	public void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet) {
		this.maxExcelRowCountPerSheet = maxExcelRowCountPerSheet;
	}

	/**
	 * Returns 0 when there is no dataset. Otherwise it rounds the row count divided by the batch
	 * size up: 250 rows at 100 per batch gives 2 plus 1 for the remainder, so 3 batches.
	 */
	public int getBatchCount(){
		CachedDataSet batchBy = this.getBatchBy();

		if(batchBy == null){
			return 0;
		}else{
			int totalBatchRowCount = batchBy.getRowCount();
			int countPerBatch = this.getCountPerBatch();

			int batchCount = totalBatchRowCount/countPerBatch +(totalBatchRowCount%countPerBatch == 0 ? 0 : 1);

			return batchCount;
		}
	}
}
