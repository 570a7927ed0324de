/*
 * Holds a location as a string field whose coordinates and address live in sibling fields. Each
 * key getter falls back to a name derived from this field when its setting is blank. Each sibling
 * getter resolves that key on the parent entity's properties.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * Map location field. Its text value is the location as shown; the longitude, latitude and
 * address are held by three sibling fields of the same entity, named by default after this field
 * ("<field>_longitude", "<field>_latitude", "<field>_address").
 */
@SdkPublic
public class GeoPointProp extends FieldProp {

    private static final long serialVersionUID = -8417402356178412740L;

    private String longitudeKey;
    private String latitudeKey;
    private String addressKey;

    public GeoPointProp() {
        // The default is an empty string, not null.
        _defaultValue = "";
    }

    @Override
    public int getDbType() {
        // -9 is the java.sql.Types code for NVARCHAR.
        return -9;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    @Override
    public String getClientType() {
        return "geopoint";
    }

    @SimplePropertyAttribute(name = "LongitudeKey")
    public String getLongitudeKey() {
        // isBlank covers null and whitespace, so a field "loc" with no key set gives
        // "loc_longitude".
        return StringUtils.isBlank(longitudeKey) ? getName() + "_longitude" : longitudeKey;
    }

    public void setLongitudeKey(String longitudeKey) {
        this.longitudeKey = longitudeKey;
    }

    @SimplePropertyAttribute(name = "LatitudeKey")
    public String getLatitudeKey() {
        return StringUtils.isBlank(latitudeKey) ? getName() + "_latitude" : latitudeKey;
    }

    public void setLatitudeKey(String latitudeKey) {
        this.latitudeKey = latitudeKey;
    }

    @SimplePropertyAttribute(name = "AddressKey")
    public String getAddressKey() {
        return StringUtils.isBlank(addressKey) ? getName() + "_address" : addressKey;
    }

    public void setAddressKey(String addressKey) {
        this.addressKey = addressKey;
    }

    public DecimalProp getLongitudeProp() {
        // A key naming no sibling gives null, while a sibling of another class makes the cast
        // throw ClassCastException.
        return (DecimalProp) getParent().getProperties().get(getLongitudeKey());
    }

    public DecimalProp getLatitudeProp() {
        return (DecimalProp) getParent().getProperties().get(getLatitudeKey());
    }

    public TextProp getAddressProp() {
        // The address sibling is read as a TextProp, not a DecimalProp like the two coordinates.
        return (TextProp) getParent().getProperties().get(getAddressKey());
    }
}
