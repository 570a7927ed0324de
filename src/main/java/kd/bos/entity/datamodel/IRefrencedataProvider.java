/*
 * Declares one callback that fills reference data for the given primary key values of an entity
 * type.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * <p>显示值提供器</p>
 *
 */
@SdkPublic
public interface IRefrencedataProvider {

	public void fillReferenceData(Object[] pkIds, IDataEntityType entityType);
}
