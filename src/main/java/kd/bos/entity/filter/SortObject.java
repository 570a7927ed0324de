package kd.bos.entity.filter;

/**
 * 排序设置。
 */
public class SortObject {
}
