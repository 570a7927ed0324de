/*
 * Describes a group-by summary request: one field acts as the grouping dimension, and totals are
 * computed per group for each field named in sums.
 */
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 按关键字分组统计,groupBy字段做为group by纬度，sums多字段对应的合计结果。
 *
 */
@SdkPublic
public class GroupByField implements Serializable {

    private String groupBy;

    private List<String> sums;

    public String getGroupBy() {
        return groupBy;
    }

    public List<String> getSums() {
        return sums;
    }

    /**
     * The list is stored as given, so later changes the caller makes to it show through getSums.
     */
    public GroupByField(String groupBy, List<String> sums) {
        this.groupBy = groupBy;
        this.sums = sums;
    }

    @Override
    public String toString() {
        // E.g. groupBy "org" with sums [a, b] prints GroupByField{groupBy='org', sums=[a, b]}.
        return "GroupByField{" + "groupBy='" + groupBy + '\'' + ", sums=" + sums + '}';
    }
}
