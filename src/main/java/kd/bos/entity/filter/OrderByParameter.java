package kd.bos.entity.filter;

/**
 * 由过滤方案得到的排序参数。
 */
public class OrderByParameter {

    private String orderBy;

    public OrderByParameter() {
    }

    public OrderByParameter(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
