package kd.bos.entity.pureplatform;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 纯平台环境黑名单：纯平台环境下不提供的操作服务、系统管理菜单与基础服务菜单。
 * Each list is the comma-separated system property named below (blank entries ignored), read on
 * every call so a changed setting applies at once; unset means an empty list.
 */
public class PurePlatformBlackList {
    public static final String OPBIZRULE_PROP = "pureplatform.blacklist.opbizrule";
    public static final String SYSMENU_PROP = "pureplatform.blacklist.sysmenu";
    public static final String BASEMENU_PROP = "pureplatform.blacklist.basemenu";

    /** 纯平台环境下屏蔽的操作服务（业务规则类型）id */
    public static Set<String> getOpBizRuleBlackList() {
        return read(OPBIZRULE_PROP);
    }

    /** 纯平台环境下屏蔽的系统管理菜单id */
    public static Set<String> getSysMenuBlackList() {
        return read(SYSMENU_PROP);
    }

    /** 纯平台环境下屏蔽的基础服务菜单id */
    public static Set<String> getBaseMenuBlackList() {
        return read(BASEMENU_PROP);
    }

    private static Set<String> read(String prop) {
        // Read on every call, never cached, so a changed property applies at once.
        String value = System.getProperty(prop);
        if (value == null || value.isBlank()) {
            return Collections.emptySet();
        }
        Set<String> ids = new LinkedHashSet<>();
        // E.g. "a, ,b ,a" gives [a, b]: blanks dropped, entries trimmed, duplicates kept once,
        // order kept.
        for (String id : value.split(",")) {
            if (!id.isBlank()) {
                ids.add(id.trim());
            }
        }
        // Callers cannot add or remove ids in the returned set.
        return Collections.unmodifiableSet(ids);
    }
}
