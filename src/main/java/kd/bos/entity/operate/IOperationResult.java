package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 操作结果接口：错误信息的收集与读取。
 */
@SdkPublic
public interface IOperationResult {

	void addErrorInfo(OperateErrorInfo operateInfo);

	List<OperateErrorInfo> getAllErrorInfo();

	/**
	 * All error infos of the result; results that also hold validation errors add them.
	 */
	default List<IOperateInfo> getAllErrorOrValidateInfo() {
		// A new list on each call, so adding to it leaves the result's own errors unchanged.
		return new ArrayList<>(getAllErrorInfo());
	}
}
