/*
 * Contract for a list page's data model that combines the list context and listener interfaces
 * with a data provider. It returns pages of rows as maps by start and limit, reports several row
 * counts and whether the maximum was exceeded, and queries export data.
 */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.entity.list.IListDataProvider;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IListModel extends IListModelContext, IListModelListener {

	@SdkInternal
	void setListModelContext(ListModelContext paramListModelContext);

	ListModelContext getListModelContext();

	@SdkInternal
	IListDataProvider getProvider();

	@SdkInternal
	void setProvider(IListDataProvider listDataProvider);

	Map<String, Object> getData(int start, int limit);
	
	Map<String, Object> getQingData(int start, int limit);
	
	@SdkInternal
	int getDataCount();

	int queryMaxCount();

	int getRealCount();
	
	boolean isExceedMaxCount();
	
	int getBillDataCount();
	
	void queryExportData(int entryindex, int pageSize);

}
