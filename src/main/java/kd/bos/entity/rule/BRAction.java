/*
 * Base for rule actions that run with a BRExecuteContext. Its execute does nothing, and it adds a
 * check that tells whether every dependency field lies on the header rather than on an entry.
 */
package kd.bos.entity.rule;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;

public abstract class BRAction extends RuleAction<BRExecuteContext>  {
	@Override
	public void execute(BRExecuteContext executeContext) {

	}
	
	/**
	 * Returns false as soon as any field's owning type is an EntryType, and true otherwise,
	 * including for an empty set.
	 */
	public boolean isOnlyFromHead(IDataModel model,Set<String> dependenyFields) {
		boolean isOnlyFromHead = true;
		for (String field : dependenyFields) {
			IDataEntityProperty prop = model.getProperty(field);
			IDataEntityType entityType = prop.getParent();
			if (entityType instanceof EntryType) {
				isOnlyFromHead = false;
				return isOnlyFromHead;
			}
		}
		return isOnlyFromHead;
	}

}
