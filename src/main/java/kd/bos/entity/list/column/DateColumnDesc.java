/*
 * Date-only variant of the date-time column: it caches the Date format from FormatFactory,
 * defaults both mask and fallback pattern to yyyy-MM-dd, and stores mask and display format
 * directly in the inherited fields. Its time-zone binding sets only the user format's date part
 * and never fills the time-zone label slot.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.DateProp;
import kd.bos.service.InteTimeZone;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a DateProp</h1>
 *
 */
@SdkPublic
public class DateColumnDesc extends DateTimeColumnDesc {

	private IFormat format;

	@Override
	protected IFormat getFormat() {
		if (format == null) {
			format = FormatFactory.get(FormatTypes.Date);
		}
		return format;
	}

	@Override
	protected String getDefaultFmtString() {
		return "yyyy-MM-dd";
	}

	@Override
	public void setMask(String mask) {
		this.mask = mask;
	}

	@Override
	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	@Override
	public String getMask() {
		// An empty or null mask yields yyyy-MM-dd.
		return StringUtils.isEmpty(this.mask) ? "yyyy-MM-dd"
				: this.mask;
	}

	@Override
	public String getDisplayFormatString() {
		return StringUtils.isEmpty(this.displayFormatString) ? ""
				: this.displayFormatString;
	}

	public DateColumnDesc(String key, DateProp dateProp, IDataEntityProperty fieldProp) {
		super(key, dateProp, fieldProp);
	}

	@Override
	protected void bindTimeZone(Object[] date, InteTimeZone zone, FormatObject fo) {
		// Leaving date[1] unset means formatCell returns the formatted value alone, without a zone
		// description.
		if (fo != null && fo.isTimeNotEmpty()) {
			fo.getDateFormat().setTimeArea(zone.getTimeArea());
		}
	}

}
