package kd.bos.entity.report.parser;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;

/**
 * Turns one report filter item into a QFilter.
 */
public interface IParser {

    /**
     * A text pattern with no values gives null, not a filter.
     */
    QFilter buildQFilterByFilterItem(FilterItemInfo item);
}
