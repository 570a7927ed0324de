package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Listener of a data model's life-cycle events (create, load, copy, entity type, import). Every
 * method does nothing by default.
 */
public interface IDataModelListener {

    default void createNewData(BizDataEventArgs e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void loadData(LoadDataEventArgs e) {
    }

    default void afterCopyData(EventObject e) {
    }

    default void getEntityType(GetEntityTypeEventArgs e) {
    }

    /**
     * initImportData runs once per import; beforeImportData, beforeImportEntry and afterImportData
     * then follow for each imported record.
     */
    default void initImportData(InitImportDataEventArgs e) {
    }

    default void beforeImportData(BeforeImportDataEventArgs e) {
    }

    default void queryImportBasedata(QueryImportBasedataEventArgs e) {
    }

    default void beforeImportEntry(BeforeImportEntryEventArgs e) {
    }

    default void afterImportData(ImportDataEventArgs e) {
    }
}
