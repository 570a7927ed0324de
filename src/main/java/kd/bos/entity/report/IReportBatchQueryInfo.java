/*
 * Contract for reading a report in batches. The caller sets the batch size and the row limits,
 * then reads the current batch index, that batch's rows and the cached data set that is split into
 * batches.
 */
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.Row;
import kd.sdk.annotation.SdkPublic;

/**
 * 报表分批查询信息
 */
@SdkPublic
public interface IReportBatchQueryInfo {

	/**
	 * @param countPerBatch 每批的数量，-1表示不分批
	 */
	void setCountPerBatch(int countPerBatch);

	/**
	 * @return 当前批索引(从0开始)
	 */
	int getCurrentBatchIndex();

	/**
	 * @return 当前批的数据
	 */
	List<Row> getCurrentBatchRows();

	/**
	 * @return 用于分批的缓存数据集，未创建时为null
	 */
	CachedDataSet getBatchBy();

	void setMaxRowCountCached(int maxRowCountCached);

	void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet);
}
