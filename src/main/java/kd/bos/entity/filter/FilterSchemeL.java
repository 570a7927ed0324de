/*
 * Serializable holder of a filter scheme's name in one language, the kind of value
 * LocaleFilterScheme maps a language id to.
 */
package kd.bos.entity.filter;

import java.io.Serializable;

/**
 * 过滤方案某一语言的名称。
 */
public class FilterSchemeL implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
