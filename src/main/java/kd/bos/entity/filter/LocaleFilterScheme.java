/*
 * A HashMap keyed by language id; its values are typed Object.
 */
package kd.bos.entity.filter;

import java.util.HashMap;

/**
 * 过滤方案的多语言名称：语言 id -> FilterSchemeL。
 */
public class LocaleFilterScheme extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
