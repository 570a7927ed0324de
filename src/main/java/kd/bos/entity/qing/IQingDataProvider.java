/*
 * Contract for feeding a Qing page. getMeta describes the columns, and getData returns one page of
 * rows for a page index and size. Only these two must be implemented; the other hooks default to
 * doing nothing, returning null, or returning a new empty Template.
 */
package kd.bos.entity.qing;

import java.util.List;

import kd.bos.entity.qing.model.Template;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IQingDataProvider {
    QingMeta getMeta(String pageId);

    default List<QingLinkageInfo> getLinkageInfo(String pageId, String ctrKey) {
        return null;
    }

    default void fireLinkageInfo(List<String> ids, String pageId, String formId, String appId) {

    }

    QingData getData(String pageId, int pageIndex, int pageSize);

    default String getSchemaAdditionalTag(String pageId) {
        return null;
    }

    default void setFilterParameter(String filterParameter) {
    }

    default String getFilterParameter() {
        return null;
    }

    default Template getDefaultTemplate(String pageId) {
        return new Template();
    }

    default void dispose() {
    }
}
