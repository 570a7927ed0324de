/*
 * Formats date and time cells in list columns. getValue pairs the formatted cell with the raw
 * value, and formatCell either returns epoch milliseconds or formats the date in the time zone of
 * the row's organization. That organization is found by walking the field's entity types upward
 * for the org property. bindTimeZone applies the zone to the user format and, when organization
 * time-zone conversion is set and the zone differs from the system zone, adds a zone description
 * that formatCell returns alongside the text.
 */
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkPublic;

/**
 * <h1>Desc of cell which is a DateProp or DateTimeProp</h1>
 *
 */
@SdkPublic
public class DateTimeColumnDesc extends ColumnDesc {

	private DateTimeProp dateProp;
	private IFormat format;

	/**
	 * Chosen once and cached: Time format when the source property's region type equals the Time
	 * format type's value, otherwise Date.
	 */
	protected IFormat getFormat() {
		if (format == null) {
			DateTimeProp srcProp;
			srcProp = (DateTimeProp) this.getSrcFieldProp();

			format = (srcProp.getRegionType() == FormatTypes.Time.getValue()) ? FormatFactory.get(FormatTypes.Time)
					: FormatFactory.get(FormatTypes.Date);
		}
		return format;
	}

	protected String getDefaultFmtString() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	public DateTimeColumnDesc(String key, DateTimeProp dateProp, IDataEntityProperty fieldProp) {
		super(key, dateProp, fieldProp);
		this.dateProp = dateProp;
	}

	@Override
	public String getMask() {
		return StringUtils.isEmpty(super.getMask()) ? getDefaultFmtString()
				: super.getMask();
	}

	@Override
	public String getDisplayFormatString() {
		return StringUtils.isEmpty(super.getDisplayFormatString()) ? ""
				: super.getDisplayFormatString();
	}

	@Override
	public Object getValue(DynamicObject dr) {
		Object[] results = new Object[2];
		Object value = super.getValue(dr);
		results[0] = null;
		// Slot 0 holds the display value and slot 1 the raw value; a null raw value leaves slot 0
		// null.
		results[1] = value;
		if (value == null) {
			// resolve default cell format issue
			results[0] = null;
		} else {
			// resolve display data format
			results[0] = this.formatCell(dr, value,
					getFormaType() == 0 || getFormaType() == 2);
		}
		return results;
	}

	protected Object formatCell(DynamicObject dr, Object value, boolean isFormat) {
		Object[] date = new Object[2];
		// Format type 1 skips time-zone handling and yields milliseconds since the epoch.
		if (this.formaType == 1 && value != null) {
			date[0] = ((java.util.Date) value).getTime();
		} else {
			// Get related timeZone from the organization of the row
			Long orgId = 0L;
			// The field's own related org wins and the column's main org key is the fallback;
			// orgId stays 0 when neither resolves to a row value.
			String orgKey = dateProp.getRelateOrg();
			if (StringUtils.isBlank(orgKey))
				orgKey = this.getMainOrgKey();

			if (StringUtils.isNotBlank(orgKey)) {
				IDataEntityType dt = this.getFieldProp().getParent();
				boolean found = false;
				int cycle = 1;
				String objectKey = orgKey;
				// Searches at most 10 levels up from the field's parent type; for example org key
				// "org" found in sub-entry "sub" under entry "entry" becomes "entry.sub.org", in
				// entry "entry" it becomes "entry.org", and in the header just "org".
				while (dt != null && !found && cycle <= 10) {
					found = dt.getProperties().containsKey(orgKey);
					if (found) {
						if (dt instanceof SubEntryType) {
							objectKey = dt.getParent().getName() + "." + dt.getName() + "." + orgKey;
						} else if (dt instanceof EntryType) {
							objectKey = dt.getName() + "." + orgKey;
						} else {
							// e.g. CommonEntityType
							objectKey = orgKey;
						}
					} else {
						dt = dt.getParent();
						cycle++;
					}
				}

				if (found) {
					DynamicObject org = dr.getDynamicObject(objectKey);
					if (org != null)
						orgId = (Long) org.getPkValue();
				}
			}

			IFormat format = getFormat();
			FormatObject fo = getUserFormatObject();
			InteTimeZone zone = dateProp.getTimeZone(orgId);
			bindTimeZone(date, zone, fo);
			String formatString = this.getDisplayFormatString();
			if (value != null) {
				if (isFormat) {
					// With no display format, a user format object wins, else the default pattern
					// is applied in the zone; an explicit display format is always applied in the
					// zone.
					if (StringUtils.isBlank(formatString)) {
						date[0] = (fo != null) ? format.getFormat(fo).format(value)
								: zone.format((Date) value, (DateFormat) format.getDateTimeFormat(getDefaultFmtString()));
					} else {
						date[0] = zone.format((Date) value, (DateFormat) format.getDateTimeFormat(formatString));
					}
				} else {
					date[0] = ((java.util.Date) value).getTime();
				}
			}
		}

		// Only a non-blank zone description on a plain date-time property yields the two-element
		// array; date, create-date and modify-date properties always return slot 0.
		if (StringUtils.isBlank(date[1]) || (dateProp instanceof DateProp) || (dateProp instanceof CreateDateProp)
				|| (dateProp instanceof ModifyDateProp)) {
			return date[0];
		} else {
			return date;
		}
	}

	protected void bindTimeZone(Object[] date, InteTimeZone zone, FormatObject fo) {
		if (fo != null && fo.isTimeNotEmpty()) {
			fo.getTimeFormat().setTimeArea(zone.getTimeArea());
			fo.getDateFormat().setTimeArea(zone.getTimeArea());
		}
		InteTimeZone sysTimeZone = InteTimeZone.getSysTimeZone();
		if (TransType.get(dateProp.getTimeZoneTransType()) == TransType.ORGTIMEZONE
				&& !sysTimeZone.getTimeZone().getID().equals(zone.getTimeZone().getID())) {
			date[1] = zone.getTimeZoneDesc();
		}
	}
}
