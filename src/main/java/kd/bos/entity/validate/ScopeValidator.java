/*
 * Reports rows whose field value breaks the length or numeric-range rule of its property. The
 * property supplies the check when it implements IScopeCheck; otherwise validate does nothing. For
 * each failing row, buildErrMessage asks the check for a full message and a short one, prefixes
 * the full one with the entry and row position, and registers a FieldPos prompt typed as a length
 * check for text fields or a scope check otherwise.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.TextProp;

/**
 * <pre>
 * 字段长度校验与数值范围校验
 *
 */
public class ScopeValidator extends SingleFieldValidator {

	/**
	 * Null when the property does not implement IScopeCheck, which turns validation off.
	 */
	private IScopeCheck scopeCheck;
	
	/**
	 * 范围校验器
	 * @param vProperty 字段的Java Bean
	 * @param fieldKey 字段KEY
	 * @param fieldName 字段名称
	 */
	public ScopeValidator(DynamicProperty vProperty, String fieldKey, String fieldName) {
		this.vProperty = vProperty;
		this.fieldName = fieldName;
		this.fieldKey = fieldKey;
		if (vProperty instanceof IScopeCheck) {
			scopeCheck = (IScopeCheck) vProperty;
		}

	}

	@Override
	public void validate() {
		if (scopeCheck == null) {
			return;
		}
		
		for (ExtendedDataEntity extDataEntity : dataEntities) {
			Object fldValue = vProperty.getValue(extDataEntity.getDataEntity());
			// 校验范围是否通过
			if (!scopeCheck.checkScope(fldValue)) {
				String content = buildErrMessage(extDataEntity, fldValue);
				addMessage(extDataEntity,content, getErrorLevl());
			}
		}
	}

	private String buildErrMessage(ExtendedDataEntity extDataEntity,Object fldValue){
		String errMessage = scopeCheck.getDataScopeMessage(fldValue);
		// The full message goes into the row message, and the short one (false) goes into the cell
		// tip.
		String promptTips = scopeCheck.getDataScopeMessage(fldValue,false);
		String type = this.getvProperty() instanceof TextProp ? ValidPromtType.CHECK_LEN.getType() : ValidPromtType.CHECK_SCOPE.getType();
		String tip;
		// Sub-entry rows show both the entry row and the sub-entry row, with each index shown plus
		// one; no prompt is registered for them.
		if(vProperty.getParent() instanceof SubEntryType){
			tip = String.format(ResManager.loadKDString("“%1$s”第%2$s行，“%3$s”第%4$s行，%5$s", "ScopeValidator_0", "bos-entity-metadata", new Object[0]), ((EntryType)vProperty.getParent().getParent()).getDisplayName().toString(), extDataEntity.getRowIndex() + 1, ((EntryType)vProperty.getParent()).getDisplayName().toString(),
					extDataEntity.getSubRowIndex() + 1, errMessage);
		} else if(vProperty.getParent() instanceof EntryType){
			tip = String.format(ResManager.loadKDString("“%1$s”第%2$s行，%3$s", "ScopeValidator_1", "bos-entity-metadata", new Object[0]), ((EntryType)vProperty.getParent()).getDisplayName().toString(),
					extDataEntity.getRowIndex() + 1, errMessage);
			FieldPos fieldPos = new FieldPos(vProperty.getParent().getName(), extDataEntity.getRowIndex(), vProperty.getName(), promptTips,
					type, getValidatorId());
			fieldPos.setFullMsg(tip);
			addPromptInfo(fieldPos);
		} else {
			tip = errMessage;
			FieldPos fieldPos=new FieldPos(vProperty.getName(), promptTips,type,
					getValidatorId());
			fieldPos.setFullMsg(tip);
			addPromptInfo(fieldPos);
		}
		return tip;
	}
}
