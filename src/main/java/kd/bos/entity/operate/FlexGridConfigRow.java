/*
 * A grid configuration row that adds a default-split flag and keeps its own flexMaxSize, which
 * starts at 0 instead of the base row's -1.
 */
package kd.bos.entity.operate;

/**
 * 表格组件配置数据行实体
 */
public class FlexGridConfigRow extends GridConfigurationRow {

    private static final long serialVersionUID = 2971212959369982511L;

    private boolean isDefaultSplit;

    private int flexMaxSize;

    @Override
    public int getFlexMaxSize() {
        return flexMaxSize;
    }

    @Override
    public void setFlexMaxSize(int flexMaxSize) {
        this.flexMaxSize = flexMaxSize;
    }

    public boolean isDefaultSplit() {
        return isDefaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        isDefaultSplit = defaultSplit;
    }
}
