/*
 * Holds string keys for entry operations: losing focus, and moving to the previous, next or last
 * one.
 */
package kd.bos.entity.operate.consts;

public class EntryOpConst {
    public final static String LOST_FOCUS = "lostFocus";
    public final static String PREVIOUS = "previous";// 上一
    public final static String LAST= "last";// 最后
    public final static String NEXT= "next";// 下一
}
