/*
 * Holds a list of operation types together with the time it was built and the languages already
 * merged in, so OperationTypeCache can decide when to reload and which locale texts still need
 * filling.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.lang.Lang;

/**
 * 功能操作元数据对象
 */
public class OperationTypes {
    private List<OperationType> opTypes = new ArrayList<>();
    private Date createTime = new Date();
    private final static long CACHE_OVERTIME = 600000;
    private List<String> loadedLangs = new ArrayList<>(3);

    @CollectionPropertyAttribute(collectionItemPropertyType = OperationType.class)
    public List<OperationType> getOpTypes() {
        return opTypes;
    }

    public void setOpTypes(List<OperationType> opTypes) {
        this.opTypes = opTypes;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public boolean isCacheOverTime() {
        Date currTime = new Date();
        if (this.createTime == null) {
            this.createTime = new Date();
        }
        // True once more than 600000 ms (ten minutes) have passed since createTime; a null
        // createTime is reset to now, so the result is then false.
        return Long.compare(currTime.getTime() - this.createTime.getTime(), CACHE_OVERTIME) > 0;
    }

    public boolean isLoaded(Lang lang) {
        if (lang == null) {
            // A null language counts as loaded.
            return true;
        }
        return loadedLangs.contains(lang.toString());
    }

    public void setLoaded(Lang lang) {
        if (lang == null || loadedLangs.contains(lang.toString())) {
            return;
        }
        loadedLangs.add(lang.toString());
    }
}
