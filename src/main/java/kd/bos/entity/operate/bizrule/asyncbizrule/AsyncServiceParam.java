/*
 * Carries one bill's asynchronous service input: its id, number and organization id, the provider
 * parameters, and the id of the log entry for this run. It is Serializable so it can travel inside
 * the serialized message info.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 异步业务操作服务参数类。
 */
@SdkPublic
public class AsyncServiceParam implements Serializable {
    private static final long serialVersionUID = 9029503392786079278L;

    /**操作生成单据的id*/
    private Object billID;

    /**操作生成单据billno*/
    private String billNo;

    /**操作生成单据的组织id*/
    private long orgID;

    /**服务提供方的参数*/
    private Map<String, String> serviceParam;

    /**本次操作生成异步执行日志的id*/
    private Long logID;

    @Override
    public String toString() {
        // Prints the service parameter keys and values as two separate arrays. serviceParam must
        // be non-null here, or a NullPointerException is thrown.
        return "AsyncServiceParam{" +
                "billID=" + billID +
                ", billNo='" + billNo + '\'' +
                ", orgID=" + orgID +
                ", serviceParam=" + "keys:" +
                Arrays.toString(serviceParam.keySet().toArray()) + ";" +
                "values:" + Arrays.toString(serviceParam.values().toArray()) +
                ", logID=" + logID +
                '}';
    }

    public Object getBillID() {
        return billID;
    }

    public String getBillNo() {
        return billNo;
    }

    /**
     * orgID is a primitive, so it reads 0 until set, while logID stays null until setLogID is
     * called.
     */
    public long getOrgID() {
        return orgID;
    }

    public void setBillID(Object billID) {
        this.billID = billID;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setOrgID(long orgID) {
        this.orgID = orgID;
    }

    public Map<String, String> getServiceParam() {
        return serviceParam;
    }

    public void setServiceParam(Map<String, String> serviceParam) {
        this.serviceParam = serviceParam;
    }

    public Long getLogID() {
        return logID;
    }

    public void setLogID(Long logID) {
        this.logID = logID;
    }
}
