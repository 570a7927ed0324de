/*
 * Collects what a filter builder needs: the main entity type and filter condition fixed at
 * construction, plus options set through chained setters that each return this. Defaults are input
 * checking on, base-data id parsing off, no filter fields and an empty flex-field set; the value
 * setter falls back to DefaultFilterValueSetter on first read.
 */
package kd.bos.entity.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * FilterBuilder 的构造参数
 */
@SdkPublic
public class FilterBuilderParameter {

    private final MainEntityType dataType;
    private final FilterCondition filterCondition;
    private boolean checkInput = true;
    private List<FilterField> filterFields;
    private IFilterValueSetter filterValueSetter;
    private boolean needParse = true;
    private boolean needParseBaseDataIds;
    /**
     * Starts empty and is handed out live, so callers add flex field names to the returned set; a
     * HashSet keeps no order.
     */
    private Set<String> flexFields = new HashSet<>(16);

    public FilterBuilderParameter(MainEntityType dataType, FilterCondition filterCondition) {
        this.dataType = dataType;
        // A null condition is replaced by an empty one, so getFilterCondition never returns null.
        this.filterCondition = filterCondition == null ? new FilterCondition() : filterCondition;
    }

    public MainEntityType getDataType() {
        return dataType;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public boolean isCheckInput() {
        return checkInput;
    }

    public FilterBuilderParameter setCheckInput(boolean checkInput) {
        this.checkInput = checkInput;
        return this;
    }

    public List<FilterField> getFilterFields() {
        return filterFields;
    }

    public FilterBuilderParameter setFilterFields(List<FilterField> filterFields) {
        this.filterFields = filterFields;
        return this;
    }

    /** The setter given, or one that reads the values stored on the rows. */
    public IFilterValueSetter getFilterValueSetter() {
        // Created lazily and stored, so later calls return the same instance unless
        // setFilterValueSetter replaces it; setting null brings the default back on the next read.
        if (filterValueSetter == null) {
            filterValueSetter = new DefaultFilterValueSetter();
        }
        return filterValueSetter;
    }

    public FilterBuilderParameter setFilterValueSetter(IFilterValueSetter filterValueSetter) {
        this.filterValueSetter = filterValueSetter;
        return this;
    }

    /** false: the rows are kept but give no SQL / QFilter (FilterRow.setNeedParse). */
    public boolean isNeedParse() {
        return needParse;
    }

    public boolean isNeedParseBaseDataIds() {
        return needParseBaseDataIds;
    }

    public FilterBuilderParameter setNeedParseBaseDataIds(boolean needParseBaseDataIds) {
        this.needParseBaseDataIds = needParseBaseDataIds;
        return this;
    }

    public Set<String> getFlexFields() {
        return flexFields;
    }
}
