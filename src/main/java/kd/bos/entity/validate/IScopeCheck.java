package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 如需支持后端数据权限校验，实现该接口
 */
@SdkPublic
public interface IScopeCheck {

	/**
	 * 数据权限校验
	 * 
	 * @param pk 数据主键
	 */
	public boolean checkScope(Object pk);
	
	/**
	 * 校验失败后提示信息
	 * 
	 * @param pk 数据主键
	 */
	String getDataScopeMessage(Object pk);
	

	/**
	 * 校验失败后提示信息
	 *
	 * @param pk 数据主键
	 * @param displayPropertyName 是否带字段标题
	 */
	default String getDataScopeMessage(Object pk, boolean displayPropertyName) {
		// The default ignores displayPropertyName; override it to vary the message by that flag.
		return getDataScopeMessage(pk);
	}
}
