package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;
import kd.sdk.annotation.SdkPublic;

/**
 * Supplies default field values and default organisations for a data model.
 */
@SdkPublic
public interface IDefValueProvider {

	/**
	 * 获取默认值
	 * @param p 字段属性
	 * @return
	 */
	public Object getDefValue(IFieldHandle p);

	/**
	 * 获取默认规则对象
	 * @param p 字段属性
	 * @return
	 */
	public FieldDefValue getDefValue2(IFieldHandle p);

	/**
	 * 根据组织属性从缓存中获取默认组织
	 * @param dataModel
	 * @param orgProp
	 * @return
	 */

	public Object getOrgDefValue(IDataModel dataModel,OrgProp orgProp);


	/**
	 * 根据配置获取默认组织
	 * @param dataModel
	 * @param orgProp
	 * @return
	 */
	public Object getOrgDefValueByConfig(IDataModel dataModel,OrgProp orgProp);

	/**
	 * Variant that also receives the change that triggered the lookup.
	 */
	public Object getOrgDefValue(IDataModel dataModel, OrgProp orgProp, ChangeData changeData);
	
	/**
	 * Returns the application id the model belongs to.
	 */
	String getAppId(IDataModel model);
	
}
