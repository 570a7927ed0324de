package kd.bos.entity.qing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 轻分析数据：一页数据行，及字段标识到行内列位置的索引。
 */
@SdkPublic
public class QingData implements Serializable {

    private static final long serialVersionUID = -2312146658931346123L;

    private Map<String, Integer> dataindex = new HashMap<>();
    private List<Object[]> rows = new ArrayList<>();

    public Map<String, Integer> getDataindex() {
        return dataindex;
    }

    public void setDataindex(Map<String, Integer> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
