// Stand-in for the platform's data-entity layer: a geographic point field with its longitude, latitude and address columns.
package kd.bos.dataentity.metadata;

public interface IGeoPointProperty extends IDataEntityProperty {
    IDataEntityProperty getLongitudeProperty();

    IDataEntityProperty getLatitudeProperty();

    IDataEntityProperty getAddressProperty();
}
