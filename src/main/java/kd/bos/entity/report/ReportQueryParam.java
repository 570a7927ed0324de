/*
 * Gathers everything a report query needs: the filter, the filter-panel field config, the
 * tree-list flag, the sort info and sort source, custom parameters and filters, the language, a
 * message for the front end, and the batch query settings. Most fields start as non-null defaults,
 * but their setters accept any value, null included. The batch settings come only from
 * byBatchInfo, which has no setter, so callers change that shared ReportBatchQueryInfo instance in
 * place. The language getter falls back to the current request's language when none was set.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.report.queryds.ReportFilterFieldConfig;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ReportQueryParam implements Serializable {
    private static final long serialVersionUID = 5615545619003921593L;

    private FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    // 配置过滤面板多语字段语言列表
    private ReportFilterFieldConfig reportFilterFieldConfig = new ReportFilterFieldConfig();

    public ReportFilterFieldConfig getReportFilterFieldConfig() {
        return reportFilterFieldConfig;
    }

    public void setReportFilterFieldConfig(ReportFilterFieldConfig reportFilterFieldConfig) {
        this.reportFilterFieldConfig = reportFilterFieldConfig;
    }

    //设置/获取是否树形报表列表标识
    private boolean isTreeReportList_i = false;
    private String sortInfo;

    public boolean isTreeReportList() {
        return isTreeReportList_i;
    }

    public void setTreeReportList(boolean isTreeReportList) {
        this.isTreeReportList_i = isTreeReportList;
    }

    /**
     * 字段排序信息
     *
     * @return
     */
    public String getSortInfo() {
        return sortInfo;
    }

    /**
     * 字段排序信息
     *
     * @param sortInfo
     */
    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }


    private String sortSource;

    /**
     * 排序来源
     *
     * @return
     */
    public String getSortSource() {
        return sortSource;
    }

    /**
     * 排序来源
     *
     * @param sortSource
     */
    public void setSortSource(String sortSource) {
        this.sortSource = sortSource;
    }

    /**
     * 分批查询信息
     */
    private IReportBatchQueryInfo queryByBatchInfo = new ReportBatchQueryInfo();

    /**
     * Returns the same instance each time, so settings made through the returned interface stay
     * with this parameter object.
     */
    public IReportBatchQueryInfo byBatchInfo() {
        return this.queryByBatchInfo;
    }

    //查询自定义参数
    private Map<String, Object> customParam = new HashMap<>();
    private Lang mulLang;

    /**
     * Returns the live map, so callers can add entries to it directly without calling the setter.
     */
    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    /**
     * 传递的自定义的参数
     *
     * @param customParam
     */
    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }

    /**
     * An explicit language wins. If none was set and a request context exists, that context's
     * language is returned without being stored. With neither, the result is null.
     */
    public Lang getMulLang() {
        if (this.mulLang == null && RequestContext.get() != null) {
            return RequestContext.get().getLang();
        }
        return mulLang;
    }

    public void setMulLang(Lang mulLang) {
        this.mulLang = mulLang;
    }

    private List<QFilter> customFilter = new ArrayList<>();

    /**
     * Returns the live list. Filters added to it are kept without calling the setter.
     */
    public List<QFilter> getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(List<QFilter> customFilter) {
        this.customFilter = customFilter;
    }

    private String message;//前端提示信息

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
