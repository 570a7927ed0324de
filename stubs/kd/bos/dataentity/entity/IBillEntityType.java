// Stand-in for the platform's data-entity layer: marks the type of a bill (a document with a number and status).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IBillEntityType extends IDataEntityType {
}
