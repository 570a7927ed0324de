/*
 * Holds one property of a flex type as a row of T_BAS_FLEX_PROPERTY, with each annotated getter
 * naming its column, and turns several JSON text columns into typed views. The property links to
 * its owning type through flexTypeId, which matches the FID primary key of FlexType, and can also
 * hold the FlexType object itself. getDataTypeObject reads dataType into a FlexDecimal or
 * FlexVarchar, and setBasedataValueCondition parses its text into a FlexBDValueCondition when it
 * is set. DisplayStyle wraps displayProp so a DisplayProperty code can be read or changed, then
 * written back through setDisplayStyle.
 */
package kd.bos.entity.flex;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@DataEntityTypeAttribute(tableName = "T_BAS_FLEX_PROPERTY", dbRouteKey = "basedata")
public class FlexProperty implements Serializable {
    private static final long serialVersionUID = 1597866794288216663L;

    /**
     * Key in a DisplayStyle's disp map under which the DisplayProperty code is kept.
     */
    private static final String DISP_PROP = "dispprop";

    private long id;
    private int propId;
    private int flexId;
    private long flexTypeId;
    private String number;
    private LocaleString name;
    private String glName;
    private String valueType;
    private String valueSource;
    private String flexField;
    private String dataType;
    /**
     * Fallback length used by getDataTypeObject when dataType is blank or has no length key.
     */
    private int datamaxlen;
    private int index;
    private FlexType flexType;
    private String assistantType;
    private long orgFunc;
    private String orgFuncNumber;
    private String status;
    private String enable;
    private String basedataValueCondition;
    private FlexBDValueCondition flexBDValueCondition;
    /**
     * JSON text holding a type and a disp object, read and written through DisplayStyle.
     */
    private String displayProp;

    /**
     * Primary key, stored in FENTRYID; the owning type's key is kept separately in flexTypeId.
     */
    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FENTRYID", dbType = java.sql.Types.BIGINT)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPropId() {
        return propId;
    }

    public void setPropId(int propId) {
        this.propId = propId;
    }

    /**
     * Column FID here holds the owning flex type's key, the same value FlexType maps as its own
     * FID primary key.
     */
    @SimplePropertyAttribute(alias = "FID", dbType = java.sql.Types.BIGINT)
    public long getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(long flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    /**
     * For example, a flexTypeId of 4294967298 (2^32 + 2) gives 1; a set top bit yields a negative
     * int.
     */
    @Deprecated
    public int getFlexId() {
        // Derived from the high 32 bits of the type id
        return (int) (flexTypeId >>> 32);
    }

    public void setFlexId(int flexId) {
        this.flexId = flexId;
    }

    @SimplePropertyAttribute(alias = "FNUMBER", dbType = java.sql.Types.VARCHAR)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Mapped to FNAME; when glName is blank and a LocaleString name exists, the name's locale
     * value is returned instead, so an unset glName still reads as the display name.
     */
    @SimplePropertyAttribute(alias = "FNAME", dbType = java.sql.Types.VARCHAR)
    public String getGLName() {
        if (StringUtils.isBlank(this.glName) && this.name != null) {
            return this.getName().getLocaleValue();
        }
        return this.glName;
    }

    /**
     * Also writes the value into name through setLocaleValue when name exists, so getGLName and
     * getName agree afterwards; with a null name only glName changes.
     */
    public void setGLName(String glName) {
        this.glName = glName;
        if (this.name != null) {
            this.name.setLocaleValue(glName);
        }
    }

    /**
     * Flagged isDbIgnore with no column alias; the stored name text goes through getGLName.
     */
    @SimplePropertyAttribute(isDbIgnore = true)
    public LocaleString getName() {
        return name;
    }


    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "FVALUETYPE", dbType = java.sql.Types.VARCHAR)
    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @SimplePropertyAttribute(alias = "FVALUESOURCE", dbType = java.sql.Types.VARCHAR)
    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    @SimplePropertyAttribute(alias = "FFLEXFIELD", dbType = java.sql.Types.VARCHAR)
    public String getFlexField() {
        return flexField;
    }

    public void setFlexField(String flexField) {
        this.flexField = flexField;
    }

    @SimplePropertyAttribute(alias = "FDATATYPE", dbType = java.sql.Types.VARCHAR)
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @SimplePropertyAttribute(alias = "FINDEX", dbType = java.sql.Types.INTEGER)
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FlexType getFlexType() {
        return flexType;
    }

    public void setFlexType(FlexType flexType) {
        this.flexType = flexType;
    }

    @SimplePropertyAttribute(alias = "FDATAMAXLEN", dbType = java.sql.Types.SMALLINT)
    public int getDatamaxlen() {
        return datamaxlen;
    }

    public void setDatamaxlen(int datamaxlen) {
        this.datamaxlen = datamaxlen;
    }

    @SimplePropertyAttribute(alias = "FASSISTANTTYPE", dbType = java.sql.Types.VARCHAR)
    public String getAssistantType() {
        return assistantType;
    }

    public void setAssistantType(String assistantType) {
        this.assistantType = assistantType;
    }

    @SimplePropertyAttribute(alias = "FSTATUS", dbType = java.sql.Types.VARCHAR)
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SimplePropertyAttribute(alias = "FENABLE", dbType = java.sql.Types.VARCHAR)
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @SimplePropertyAttribute(alias = "FORGFUNC", dbType = java.sql.Types.BIGINT)
    public long getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(long orgFunc) {
        this.orgFunc = orgFunc;
    }

    @SimplePropertyAttribute(isDbIgnore = true)
    public String getOrgFuncNumber() {
        return orgFuncNumber;
    }

    public void setOrgFuncNumber(String orgFuncNumber) {
        this.orgFuncNumber = orgFuncNumber;
    }

    /**
     * Returns a FlexDecimal when the dataType JSON has type "decimal", else a FlexVarchar. The
     * caller chooses T, so assigning the result to the other class fails with ClassCastException
     * at the call site. The JSON is parsed again on every call and nothing is cached.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataTypeObject() {
        if (StringUtils.isNotBlank(dataType)) {
            // Values from the parsed map are cast below to Integer and BigDecimal, so any other
            // runtime type under those keys throws ClassCastException.
            Map<String, Object> dataTypeObject = SerializationUtils.fromJsonString(dataType, HashMap.class);
            String type = (String) dataTypeObject.get("type");
            if ("decimal".equals(type)) {
                // Decimals require precision and scale: a missing key unboxes null and throws
                // NullPointerException, while a missing max or min just stays null.
                int precision = ((Integer) dataTypeObject.get("precision")).intValue();
                int scale = ((Integer) dataTypeObject.get("scale")).intValue();
                BigDecimal max = (BigDecimal) dataTypeObject.get("max");
                BigDecimal min = (BigDecimal) dataTypeObject.get("min");
                return (T) new FlexDecimal(type, precision, scale, max, min);
            } else {
                // Example: {"type":"varchar"} with datamaxlen 80 gives FlexVarchar("varchar", 80);
                // adding "length":20 gives length 20 instead.
                int length = 0;
                if (dataTypeObject.get("length") != null) {
                    length = ((Integer) dataTypeObject.get("length")).intValue();
                } else {
                    length = datamaxlen;
                }
                return (T) new FlexVarchar(type, length);
            }
        } else {
            // A blank dataType falls back to a varchar of datamaxlen, so datamaxlen 0 gives length
            // 0.
            return (T) new FlexVarchar("varchar", datamaxlen);
        }
    }

    @SimplePropertyAttribute(alias = "FFILTERCONDITION_TAG", dbType = java.sql.Types.VARCHAR)
    public String getBasedataValueCondition() {
        return basedataValueCondition;
    }

    /**
     * Parses the JSON here so getFlexBDValueCondition needs no parsing; a blank value leaves the
     * previously parsed condition in place.
     */
    public void setBasedataValueCondition(String basedataValueCondition) {
        this.basedataValueCondition = basedataValueCondition;
        if (StringUtils.isNotBlank(basedataValueCondition)) {
            this.flexBDValueCondition = SerializationUtils.fromJsonString(
                this.basedataValueCondition, FlexBDValueCondition.class);
        }
    }

    public FlexBDValueCondition getFlexBDValueCondition() {
        return flexBDValueCondition;
    }

    @SimplePropertyAttribute(alias = "FDISPROPS", dbType = java.sql.Types.VARCHAR)
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * Builds a new DisplayStyle on each call, so changes made to it reach displayProp only after
     * being passed to setDisplayStyle.
     */
    public DisplayStyle getDisplayStyle() {
        return new DisplayStyle(this.displayProp);
    }

    /**
     * Stores the JSON from DisplayStyle.toString, which the DisplayStyle constructor reads back; a
     * null argument throws NullPointerException.
     */
    public void setDisplayStyle(DisplayStyle displayStyle) {
        this.displayProp = displayStyle.toString();
    }

    /**
     * Non-static inner class, so each instance holds a reference to the FlexProperty it was made
     * from.
     */
    public class DisplayStyle {
        /**
         * This default survives only when the source text is blank; parsed text without a type key
         * sets it to null.
         */
        private String type = "1";
        private Map<String, Object> disp;

        public DisplayStyle(String dispStr) {
            // Blank text yields disp {dispprop: "2"}, the Name code, so a new property shows names
            // by default.
            if (StringUtils.isBlank(dispStr)) {
                this.disp = new HashMap<>();
                this.disp.put(DISP_PROP, "2");
            } else {
                Map<String, Object> map = SerializationUtils.fromJsonString(dispStr, HashMap.class);
                type = (String) map.get("type");
                disp = (Map<String, Object>) map.get("disp");
            }
        }

        public String getType() {
            return type;
        }

        public DisplayProperty getDisplayProperty() {
            // An empty disp map also means Name; otherwise the code under DISP_PROP goes through
            // forValue, which maps unknown codes to Name as well.
            if (disp.isEmpty()) {
                return DisplayProperty.Name;
            } else {
                return DisplayProperty.forValue((String) disp.get(DISP_PROP));
            }
        }

        /**
         * Writes the code string, so NumberAndName puts "3", which toString then serializes inside
         * the disp object.
         */
        public void setDisplayProperty(DisplayProperty val) {
            disp.put(DISP_PROP, val.getValue());
        }

        @Override
        public String toString() {
            // Example: the default style serializes to a JSON object with type "1" and disp
            // {"dispprop":"2"}; key order follows HashMap.
            Map<String, Object> map = new HashMap<>();
            map.put("type", this.type);
            map.put("disp", this.disp);
            return SerializationUtils.toJsonString(map);
        }
    }

    /**
     * Each constant carries a string code from "1" to "6", the value stored in DisplayStyle's disp
     * map.
     */
    public enum DisplayProperty {
        Number("1"),
        Name("2"),
        NumberAndName("3"),
        LongNumber("4"),
        FullName("5"),
        NumberAndFullName("6");

        private DisplayProperty(String value) {
            this.intValue = value;
        }

        private String intValue;

        public String getValue() {
            return intValue;
        }

        /**
         * Code "2" and any unlisted code fall to the default, so forValue("9") returns Name.
         */
        public static DisplayProperty forValue(String value) {
            switch (value) {
                case "1": return Number;
                case "3": return NumberAndName;
                case "4": return LongNumber;
                case "5": return FullName;
                case "6": return NumberAndFullName;
                default: return Name;
            }
        }

        /**
         * Gives comma-joined field names instead of the constant name, so NumberAndFullName
         * becomes "number,fullName".
         */
        @Override
        public String toString() {
            switch (this.intValue) {
                case "1": return "number";
                case "3": return "number,name";
                case "4": return "longNumber";
                case "5": return "fullName";
                case "6": return "number,fullName";
                default: return "name";
            }
        }
    }

    /**
     * Typed view of a decimal dataType built by getDataTypeObject; max and min are null when the
     * JSON omits them.
     */
    public class FlexDecimal {
        private String type;
        private int precision;
        private int scale;
        private BigDecimal max;
        private BigDecimal min;

        public FlexDecimal(String type, int precision, int scale,
                BigDecimal max, BigDecimal min) {
            this.type = type;
            this.precision = precision;
            this.scale = scale;
            this.max = max;
            this.min = min;
        }

        public String getType() {
            return type;
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }

        public BigDecimal getMax() {
            return max;
        }

        public BigDecimal getMin() {
            return min;
        }
    }

    /**
     * Typed view for every non-decimal type, including a blank dataType, whose length may come
     * from datamaxlen.
     */
    public class FlexVarchar {
        private String type;
        private int length;

        public FlexVarchar(String type, int length) {
            this.type = type;
            this.length = length;
        }

        public String getType() {
            return type;
        }

        public int getLength() {
            return length;
        }
    }
}
