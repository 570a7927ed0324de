package kd.bos.entity.validate;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * 需要自定义校验执行器时可实现该接口
 *
 */
@SdkPublic
public interface IValidatorHanlder {
	/**
	 * @return 需要校验的字段
	 */
	public DynamicProperty getCompareProp();
	
	/**
	 * @return 需要自定义的值比较器
	 */
	public IValueComparator getValueComparator();
	
	/**
	 * @return 需要自定义的校验服务
	 */
	public List<AbstractValidator> getValidators();
	
}
