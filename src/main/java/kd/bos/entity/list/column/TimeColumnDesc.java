/*
 * Turns a time field's stored value into list display text. getValue reads the raw value through
 * fieldProp. With formaType 0 it pairs a display value with the raw value. An Integer raw value is
 * taken as seconds of the day and goes through formatTimeStr, which picks a zone from the
 * TimeProp's transfer type, binds that zone into the user's format object and then formats the
 * time.
 */
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkPublic;

/**
 * 时间字段
 */
@SdkPublic
public class TimeColumnDesc extends ColumnDesc {
	private static Log log = LogFactory.getLog(TimeColumnDesc.class);
	
    private IFormat format;
    
    private TimeProp timeProp;
    
    /**
     * Built on the first call and cached in format.
     */
    protected IFormat getFormat(){
    	if(format == null){
    		format = FormatFactory.get(FormatTypes.Time);
    	}
    	return format;
    }

    public void setMask(String mask) {
		this.mask = mask;
	}
	
	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	public String getMask() {
		return StringUtils.isEmpty(this.mask) ? "HH:mm:ss" : this.mask;
	}

	public String getDisplayFormatString() {
		return StringUtils.isEmpty(this.displayFormatString) ? "" : this.displayFormatString;
	}

	public TimeColumnDesc(String key, TimeProp timeProp, IDataEntityProperty fieldProp) {
		super(key, timeProp, fieldProp);
		this.timeProp = timeProp;
	}

	/**
	 * 取值
	 */
	@Override
	public Object getValue(DynamicObject dr) {
		// Index 1 keeps the raw value from before conversion, and index 0 holds the display value.
		// A null raw value returns null instead of the array.
		if(this.formaType==0){
			Object[] results = new Object[2];
			Object value=null;
			if(fieldProp!=null){
				value= fieldProp.getValueFast(dr);
			}
			results[1] = value;
			
			if(value instanceof Integer){
				value = formatTimeStr((Integer)value);
			}
			
			if(value ==null){
				return null;	
			}
			results[0] = value;
			
			return results;
		}
		else{
			Object value=null;
			if(fieldProp!=null){
				value= fieldProp.getValueFast(dr);
			}
			return value;
		}
	}
	
	/**
	 * 将int秒数转为时分秒格式字符串
	 * 如：59220=> 16：27：00
	 */
	private Object formatTimeStr(Integer timeObj){
		// Null or negative input yields an empty string, which getValue still returns as the
		// display value.
		if(timeObj == null || timeObj<= -1){
			return "";
		}
		int time = timeObj;
		// Example: 59220 gives second 0, minute 987 % 60 = 27 and hour 16, so 16:27:00. Hours wrap
		// at 24, so 90000 gives hour 1.
		int second = time % 60 ;
		int minute = time / 60 % 60;
		int hour = time/3600 %24;
		GregorianCalendar calendar = new GregorianCalendar(1900, 1, 1, hour, minute, second);
		
		IFormat timeFormatter = getFormat();
		
		FormatObject formatObject = getUserFormatObject();
		InteTimeZone zone= getTimeZone(0L);
		bindTimeZone(zone, formatObject);
				
		// The zone is set on the calendar so the built fields are read as wall time in that zone.
		calendar.setTimeZone(zone.getTimeZone());
		String formatString = getDisplayFormatString();
		// Types 0 and 2 take the pattern from displayFormatString, then from the user's time
		// format, then fall back to HH:mm:ss. Other types return zero-padded fields with no zone
		// applied.
		if(getFormaType() == 0 || getFormaType() == 2){
			if (StringUtils.isBlank(formatString) && formatObject != null) {
				formatString = formatObject.getTimeFormat().getTimeFormat();
			}
			if (StringUtils.isBlank(formatString)) {
				formatString = "HH:mm:ss";
			}
			return zone.format(calendar.getTime(), (DateFormat) timeFormatter.getDateTimeFormat(formatString));
		} else {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		
	}
	
	/**
	 * 根据TimeZoneTransType的值获取相应的时区
	 * 其他情况直接取系统时区
	 */
	private InteTimeZone getTimeZone(Long orgId){
		InteTimeZone timeZone;
		// The user case parses the current user ID as a long. The org case always gets 0, the only
		// id formatTimeStr passes.
		switch (TransType.get(timeProp.getTimeZoneTransType())) {
			case USERTIMEZONE:
				timeZone=InteTimeZone.getUserTimeZone(Long
						.parseLong(RequestContext.getOrCreate().getUserId()));
				break;
			case ORGTIMEZONE:
				timeZone=InteTimeZone.getOrgTimeZone(orgId);
				break;
			default:
				timeZone=InteTimeZone.getSysTimeZone();
				break;
		}
		return timeZone;
	}
	
	private void bindTimeZone(InteTimeZone zone, FormatObject fo) {
		// Skipped when there is no format object or its time part is empty. Otherwise both the
		// time and date formats take the zone's time area.
		if (fo == null || !fo.isTimeNotEmpty())
			return; 
		fo.getTimeFormat().setTimeArea(zone.getTimeArea());
		fo.getDateFormat().setTimeArea(zone.getTimeArea());
	}
}
