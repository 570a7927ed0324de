// Stand-in for the org service's view query: a condition on the org views and whether only default views count.
package kd.bos.org.model;

import kd.bos.orm.query.QFilter;

public class BizViewQueryParam {

    private QFilter customFilter;
    private boolean onlyDefault;

    public QFilter getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(QFilter customFilter) {
        this.customFilter = customFilter;
    }

    public boolean isOnlyDefault() {
        return onlyDefault;
    }

    public void setOnlyDefault(boolean onlyDefault) {
        this.onlyDefault = onlyDefault;
    }
}
