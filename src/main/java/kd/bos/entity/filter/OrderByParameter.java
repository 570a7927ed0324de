package kd.bos.entity.filter;

/**
 * 由过滤方案得到的排序参数。
 */
public class OrderByParameter {
}
