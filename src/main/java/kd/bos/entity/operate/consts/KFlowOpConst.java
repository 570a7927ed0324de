/*
 * Holds the string keys for a flow id and a reference id.
 */
package kd.bos.entity.operate.consts;

public class KFlowOpConst {
    public final static String FLOW_ID = "flowId";
    public final static String REF_ID = "refId";
}
