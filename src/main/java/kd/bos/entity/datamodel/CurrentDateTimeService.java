package kd.bos.entity.datamodel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateProp;
import kd.bos.service.InteTimeZone;

/**
 * The current date and time for default values. A date (no time part) is the calendar day as seen
 * in some time zone, held as midnight of that day in the system time zone; a date-time is an
 * instant.
 */
public class CurrentDateTimeService {

    private CurrentDateTimeService() {
    }

    /** Today as seen by the current user (the user's time zone). */
    public static Date getCurrentDate() {
        // The day is taken in the user's zone, then held as that day's midnight in the system
        // zone; near midnight the two zones can name different days.
        return toSysDate(LocalDate.now(userZone()));
    }

    /** Now; for a date-only field, today as seen by the current user. */
    public static Date getCurrentDatetime(IDataEntityProperty fieldProp) {
        // Only a DateProp gets the day; any other property, including null, gets the current
        // instant.
        return fieldProp instanceof DateProp ? getCurrentDate() : new Date();
    }

    /** Today in the system time zone. */
    public static Date getCurrentDateSysTZ() {
        return toSysDate(LocalDate.now(InteTimeZone.getSysTimeZone().getTimeZone().toZoneId()));
    }

    /**
     * Today in the time zone of the organization (a data object, or its id). With isDateTime the
     * current instant is returned; for a date-time field, the organization's midnight as an
     * instant; otherwise the date.
     */
    public static Date getCurrentDateOrgTZ(Object orgValue, boolean isDateTime, boolean isDateTimeProp) {
        if (isDateTime) {
            return new Date();
        }
        Object pk = orgValue instanceof DynamicObject ? ((DynamicObject) orgValue).getPkValue() : orgValue;
        // Null or blank gives null; text that is not a number throws NumberFormatException.
        Long orgId = pk == null || pk.toString().trim().isEmpty() ? null : Long.valueOf(pk.toString().trim());
        ZoneId orgZone = InteTimeZone.getOrgTimeZone(orgId).getTimeZone().toZoneId();
        LocalDate today = LocalDate.now(orgZone);
        // A date-time field gets the organization's midnight as an instant; a date field gets the
        // same day held at system-zone midnight.
        return isDateTimeProp ? Date.from(today.atStartOfDay(orgZone).toInstant()) : toSysDate(today);
    }

    private static ZoneId userZone() {
        String userId = RequestContext.getOrCreate().getUserId();
        // No user on the context falls back to the system zone; a non-numeric id throws
        // NumberFormatException.
        if (userId == null || userId.trim().isEmpty()) {
            return InteTimeZone.getSysTimeZone().getTimeZone().toZoneId();
        }
        return InteTimeZone.getUserTimeZone(Long.parseLong(userId.trim())).getTimeZone().toZoneId();
    }

    private static Date toSysDate(LocalDate day) {
        // All dates are held as midnight in the system zone, so equal days compare equal whatever
        // zone named them.
        return Date.from(day.atStartOfDay(InteTimeZone.getSysTimeZone().getTimeZone().toZoneId()).toInstant());
    }
}
