/*
 * Validates date, datetime and time columns. A datetime field shows its instant in the org, user
 * or system time zone, chosen by its TimeZoneTransType. The result is an Object[] pair of the
 * display text and the raw value. In org-zone text the display part is itself a pair of text and
 * zone label, and Qing output gives epoch milliseconds instead. Dates follow a user format or a
 * display format, and time fields are seconds of the day. Each test sets the system zone to UTC,
 * the org zone to Tokyo and the user zone to New York, and reset restores these along with the
 * saved request context.
 */
package kd.bos.entity.list.column;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.bos.testtools.EntityTypeBuilder;

class DateTimeColumnTest {

    /**
     * The user id is put in the request context and the org id is set on each row's org, so zone
     * lookups by id find the registered zones.
     */
    private static final long ORG = 9401L, USER = 9402L;
    /** 2024-01-01 00:30:00 UTC. */
    private static final Date INSTANT = new Date(1704069000000L);
    /**
     * "org" is the main org field that desc names, so an org-zone column takes its zone from the
     * row's org.
     */
    private static final BillEntityType TYPE = EntityTypeBuilder.builder("t9_dt_bill", BillEntityType.class)
            .addPKProp("id").addMainOrg("org").addDateTime("orgtime").addDateTime("usertime")
            .addDateTime("systime").addDate("bizdate").build();

    static {
        ((DateTimeProp) TYPE.getProperty("orgtime")).setTimeZoneTransType(TransType.ORGTIMEZONE.getValue());
        ((DateTimeProp) TYPE.getProperty("usertime")).setTimeZoneTransType(TransType.USERTIMEZONE.getValue());
        ((DateTimeProp) TYPE.getProperty("systime")).setTimeZoneTransType(TransType.SYSTIMEZONE.getValue());
        TimeProp clock = new TimeProp();
        clock.setName("clock");
        clock.setAlias("clock");
        // The time field is registered after the build, the same way as other extra properties.
        TYPE.registerSimpleProperty(clock);
    }

    private RequestContext saved;

    @BeforeEach
    void zones() {
        // Kept so reset can put back whatever context was there before.
        saved = RequestContext.get();
        RequestContext rc = new RequestContext();
        rc.setUserId(String.valueOf(USER));
        RequestContext.set(rc);
        InteTimeZone.setSysTimeZone(TimeZone.getTimeZone("UTC"));
        InteTimeZone.setOrgTimeZone(ORG, TimeZone.getTimeZone("Asia/Tokyo"));
        InteTimeZone.setUserTimeZone(USER, TimeZone.getTimeZone("America/New_York"));
    }

    @AfterEach
    void reset() {
        InteTimeZone.setSysTimeZone(null);
        InteTimeZone.setOrgTimeZone(ORG, null);
        InteTimeZone.setUserTimeZone(USER, null);
        RequestContext.set(saved);
    }

    private static AbstractColumnDesc desc(String field, boolean forQing) {
        ListField f = new ListField(field);
        f.setFieldName(field);
        f.setSrcFieldProp(TYPE.getProperty(field));
        // The second argument names the row's org field; forQing switches the display text to raw
        // epoch milliseconds.
        return f.getColumnDesc(TYPE, "org", forQing);
    }

    private static DynamicObject row() {
        DynamicObject row = new DynamicObject(TYPE);
        for (String f : new String[] {"orgtime", "usertime", "systime", "bizdate"}) {
            row.set(f, INSTANT);
        }
        DynamicObject org = new DynamicObject((DynamicObjectType) ((BasedataProp) TYPE.getProperty("org")).getComplexType());
        org.set("id", ORG);
        row.set("org", org);
        return row;
    }

    @Test
    void dateTimesAreShownInTheZoneTheFieldAsksFor() {
        DynamicObject row = row();
        // An org-zone value is a pair: first a pair of text and zone label, then the unchanged
        // Date.
        Object[] org = (Object[]) desc("orgtime", false).getValue(row);
        assertArrayEquals(new Object[] {"2024-01-01 09:30:00", "(UTC+09:00)Asia/Tokyo"}, (Object[]) org[0]);
        assertEquals(INSTANT, org[1]);
        // New York is UTC-5 in January, so 00:30 UTC becomes 19:30 on the previous day.
        assertEquals("2023-12-31 19:30:00", ((Object[]) desc("usertime", false).getValue(row))[0]);
        assertEquals("2024-01-01 00:30:00", ((Object[]) desc("systime", false).getValue(row))[0]);
        assertEquals(INSTANT.getTime(), ((Object[]) desc("orgtime", true).getValue(row))[0]);

        // No org on the row: the system zone, so no zone description.
        row.set("org", null);
        // With no org on the row, the org-zone field falls back to the UTC system zone.
        assertEquals("2024-01-01 00:30:00", ((Object[]) desc("orgtime", false).getValue(row))[0]);
        row.set("orgtime", null);
        // A null value gives a pair of nulls, not null itself.
        assertArrayEquals(new Object[] {null, null}, (Object[]) desc("orgtime", false).getValue(row));
    }

    @Test
    void datesUseTheUserFormatOrADisplayFormat() {
        DynamicObject row = row();
        AbstractColumnDesc date = desc("bizdate", false);
        // With the system zone at UTC the date shows 2024-01-01.
        assertEquals("2024-01-01", ((Object[]) date.getValue(row))[0]);
        InteTimeZone.setSysTimeZone(TimeZone.getTimeZone("America/New_York"));
        date.setUserFormat(new FormatObject(null, null, new DateFormatObject("dd.MM.yyyy", "UTC"),
                new TimeFormatObject("HH:mm", "AM", "PM", "UTC")));
        // Once the system zone is New York, the day becomes 31 December, printed in the user
        // pattern dd.MM.yyyy.
        assertEquals("31.12.2023", ((Object[]) date.getValue(row))[0]);
        DateColumnDesc shown = (DateColumnDesc) desc("bizdate", false);
        // A fresh descriptor with a display format, and no user format, uses that pattern.
        shown.setDisplayFormatString("yyyy/MM/dd");
        assertEquals("2023/12/31", ((Object[]) shown.getValue(row))[0]);
    }

    @Test
    void timesAreSecondsOfTheDay() {
        DynamicObject row = row();
        row.set("clock", 59220);
        AbstractColumnDesc clock = desc("clock", false);
        // 59220 seconds is 16 hours (57600) plus 27 minutes (1620), giving 16:27:00; the raw
        // seconds follow as the second element.
        assertArrayEquals(new Object[] {"16:27:00", 59220}, (Object[]) clock.getValue(row));
        row.set("clock", 90061);
        // 90061 is 86400 plus 3661, so it wraps past one day to 01:01:01.
        assertEquals("01:01:01", ((Object[]) clock.getValue(row))[0]);
        row.set("clock", -1);
        // A negative value shows an empty string.
        assertEquals("", ((Object[]) clock.getValue(row))[0]);
        row.set("clock", null);
        // A null value makes the whole result null, not a pair.
        assertNull(clock.getValue(row));
    }
}
