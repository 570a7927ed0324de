package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 排序设置：字段 -> 排序方式，按添加顺序。
 */
public class SortObject {

    private final Map<String, SortType> sortFields = new LinkedHashMap<>();

    public Map<String, SortType> getSortFields() {
        return sortFields;
    }

    /** "f1 asc,f2 desc". */
    public String getOrderBy() {
        StringBuilder sb = new StringBuilder();
        sortFields.forEach((field, type) -> {
            if (type == SortType.ASC || type == SortType.DESC) {
                sb.append(sb.length() == 0 ? "" : ",").append(field).append(type == SortType.DESC ? " desc" : " asc");
            }
        });
        return sb.toString();
    }
}
