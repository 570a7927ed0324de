/*
 * Base for asynchronous services that implement IAsyncMService. It holds the id of the bill an
 * operation produced, service-specific string parameters and the operate option, each read and
 * replaced through its getter and setter. customParamMap starts as an empty map, and its setter
 * replaces the instance.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractAsyncMService implements IAsyncMService {
    /**操作生成单据的id*/
    private Object billID;

    /**服务自定义参数*/
    private Map<String, String> customParamMap = new HashMap<>(16);

    /**变更操作参数*/
    private OperateOption operateOption;

    public Object getBillID() {
        return billID;
    }

    public void setBillID(Object billID) {
        this.billID = billID;
    }

    public Map<String, String> getCustomParamMap() {
        return customParamMap;
    }

    public void setCustomParamMap(Map<String, String> customParamMap) {
        this.customParamMap = customParamMap;
    }

    public OperateOption getOperateOption() {
        return operateOption;
    }

    public void setOperateOption(OperateOption operateOption) {
        this.operateOption = operateOption;
    }
}
