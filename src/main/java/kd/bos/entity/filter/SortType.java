/*
 * Sort directions with fixed integer codes: -1 unsorted, 0 ascending, 1 descending, read back
 * through getValue.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum SortType {

    /**
     * 未排序
     */
    NotOrder(-1),

    /**
     * 升序
     */
    ASC(0),

    /**
     * 降序
     */
    DESC(1);

    int value;

    public int getValue() {
        return value;
    }

    SortType(int value) {
        this.value = value;
    }

}
