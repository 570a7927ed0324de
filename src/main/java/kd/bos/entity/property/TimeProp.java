/*
 * Holds the metadata of a field that stores only a time of day, as an Integer count of seconds
 * since midnight in an INTEGER column. It uses -1 for no value: getDefValue returns it, the value
 * comparator treats it as empty, and timeToSecond returns it for blank input. Web API input passes
 * through timeToSecond, which turns text such as "9:05:30" or a plain seconds count into an int
 * before the inherited setter runs. For display, formatTimeStr turns the stored seconds back into
 * "HH:mm:ss".
 */
package kd.bos.entity.property;

import java.math.BigInteger;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.exception.KDBizException;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang.StringUtils;

/*
 * 仅存储时间（如：10:10:10）,用于时间选择
 */
@KSObject
@SdkPublic
public class TimeProp extends FieldProp{

	private static final long serialVersionUID = -2584750800939380991L;

    private String relateTimeRange;

    private boolean startTimeRange;

    /**
     * Defaults to 0 and is exposed as a simple property with the same default.
     */
    private int timeZoneTransType = 0;

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }


    @SimplePropertyAttribute(name = "RelateTimeRange")
	public String getRelateTimeRange() {
		return relateTimeRange;
	}

	public void setRelateTimeRange(String relateTimeRange) {
		this.relateTimeRange = relateTimeRange;
	}

    @SimplePropertyAttribute(name = "StartTimeRange")
    @DefaultValueAttribute("false")
    public boolean isStartTimeRange() {
        return startTimeRange;
   }

    public void setStartTimeRange(boolean startTimeRange) {
        this.startTimeRange = startTimeRange;
    }

    public TimeProp(){
     	compareGroupID =  "0";
   		defaultCompareTypeId =  "67";
   		defaultMultiCompareTypeId  = "1";
   		filterControlType = "time";
   	}
    
    @Override
    public Class<?> getPropertyType() {
    		return Integer.class;
    }
    
    @KSMethod
	@Override
	public int getDbType() {
		return Types.INTEGER;
	}
	@Override
	public Object getBasePropDisplayValue(Object baseObj) {
		// The stored value must be an Integer or null, because it is cast directly.
		Integer value = (Integer)this.getValueFast(baseObj);
		return formatTimeStr(value); 
	}

    private static String formatTimeStr(Integer timeObj) {
        // Null or negative values, including the -1 used for empty, display as null.
        if (timeObj == null || timeObj < 0)
            return null;
        int time = timeObj;
        int second = time % 60;
        time /= 60;
        int minute = time % 60;
        time /= 60;
        // The hour wraps modulo 24. For example, 3725 seconds gives second 5, then minute 2, then
        // hour 1, which prints as "01:02:05".
        int hour = time % 24;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

	@Override
	public IValueComparator getValueComparator() {
		// A non-numeric value would make parseInt throw here, so only null, numbers and numeric
		// strings are expected.
		return o -> o == null || Integer.parseInt( String.valueOf(o) ) == -1;
	}

	public long getEstimatedLen() {
		return 8;		
	}

    @Override
    public Object getDefValue() {
        // -1 is the empty marker that the comparator and formatTimeStr recognize.
        return -1;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new TimeColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "time";
    }

	public DateFormat getDateFormat() {
		// A new formatter is created on every call, so no SimpleDateFormat instance is shared
		// between callers.
		return new SimpleDateFormat("HH:mm:ss");
	}
    
	@Override
    public String getFilterControlType(){
    	return "time";
    }

	@Override
	public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
		// dataEntity must be a DynamicObject, or the cast throws.
		this.setDTValueFast((DynamicObject) dataEntity, value);
	}

	@Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value,boolean checkImportable) {
		// The display name, or the field key if there is none, is passed only so timeToSecond can
		// name the field in its format error.
		String dispName = this.getDisplayName() == null ? this.getName() : this.getDisplayName().getLocaleValue();
		super.setFieldValueForWebApi(model, dataEntity, timeToSecond(value, dispName), checkImportable);
		
	}
	
	public static int timeToSecond(Object value, String fieldName){
		String time;
		int secondOfTime = -1;
		// Values that are not strings, blank strings and whitespace fall through and return -1,
		// meaning empty.
		if (value instanceof String) {
			time = (String) value;
			time = time.trim();
			if(StringUtils.isNotBlank(time)){
				Pattern pattern = Pattern.compile("[0-9]{1,}");
				Matcher matcher = pattern.matcher(time);
				// Input that is not all digits must be hours 0–23, minutes and seconds 0–59, each
				// one or two digits, and the seconds part is required. For example, "9:05:30"
				// becomes 30 + 5*60 + 9*3600 = 32730.
				if (!matcher.matches()) {
					pattern = Pattern.compile("^(([0-1]?[0-9])|([2][0-3])):([0-5]?[0-9])(:([0-5]?[0-9]))$");
					matcher = pattern.matcher(time);
					if (!matcher.matches()) {
						throw new KDBizException(String.format(ResManager.loadKDString(
								"%1$s：%2$s格式不正确或不存在。",
								"TimeProp_2", "bos-entity-metadata", new Object[0]),
								fieldName, value));
					}
					String[] timeArr = time.split(":");
					int hours = Integer.parseInt(timeArr[0]);
					int minutes = Integer.parseInt(timeArr[1]);
					int seconds = Integer.parseInt(timeArr[2]);
					secondOfTime = seconds + minutes * 60 + hours * 3600;
				} else {
					// An all-digit string is taken as a seconds count. It must lie within 0–86399,
					// or a range error is thrown.
					if(isIntegerRange(time)){
						return Integer.parseInt(time);
					}else {
						throw new KDBizException(ResManager.loadKDString(
								"时间总秒数超过范围[0,86399]。",
								"TimeProp_0", "bos-entity-metadata", new Object[0]));
					}
					
				}
			}
		}
		return secondOfTime;
	}

	private static boolean isIntegerRange(String time) {
		// BigInteger lets digit strings too long for an int be range-checked, so they give the
		// range error instead of a parse failure.
		BigInteger timeBig = new BigInteger(time);
		BigInteger minValue = BigInteger.valueOf(0);
		BigInteger maxValue = BigInteger.valueOf(86399);
		
		return timeBig.compareTo(minValue) >= 0 && timeBig.compareTo(maxValue) <= 0 ;
	}
	
	/**
	 * A digit-only string is parsed as seconds. Otherwise the string must be zero-padded
	 * "HH:mm:ss" at fixed offsets, with at least eight characters; for example, "01:02:05" gives
	 * 3725. A value that is not a String, or an empty string, gives -1.
	 */
	private int intOfTime(Object value) {
		String time = "";
		int secondOfTime = -1;
		if (value instanceof String) {
			time = (String) value;
			if (!time.isEmpty()) {
				Pattern pattern = Pattern.compile("[0-9]{1,}");
				Matcher matcher = pattern.matcher(time);
				if (matcher.matches()){
					return Integer.parseInt(time);
				}
				int hours = Integer.parseInt(time.substring(0, 2));
				int minutes = Integer.parseInt(time.substring(3, 5));
				int seconds = Integer.parseInt(time.substring(6, 8));
				secondOfTime = seconds + minutes*60 + hours*3600;
			}
		}
		return secondOfTime;
	}
}
