package kd.bos.entity.filter;

/**
 * 过滤模型的工作上下文。
 */
public class FilterModelContext {
}
