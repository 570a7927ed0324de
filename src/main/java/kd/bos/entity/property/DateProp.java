/*
 * Narrows the date-time field to a date. It uses a DATE column, the fixed pattern yyyy-MM-dd for
 * both format getters, and the system time zone whatever org is asked for. It also supplies a date
 * list column and date client and filter controls.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.service.InteTimeZone;
import kd.sdk.annotation.SdkPublic;

/**
 * Date-only field ("yyyy-MM-dd"). A short date is the same day everywhere, so it is always read
 * and written in the system time zone.
 */
@SdkPublic
public class DateProp extends DateTimeProp {

    private static final long serialVersionUID = 4536873513716209271L;

    public DateProp() {
        this.regionType = 1;
        this.filterControlType = "date";
    }

    @Override
    public int getDbType() {
        return Types.DATE;
    }

    @Override
    public DateFormat getDateFormat() {
        // A new formatter on each call, because SimpleDateFormat holds state while parsing and
        // formatting and must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public DateFormat getDateFormat(String date) {
        // Ignores the given text, so a value with a time part still gets the date-only pattern.
        return getDateFormat();
    }

    @Override
    public InteTimeZone getTimeZone(Long orgId) {
        return InteTimeZone.getSysTimeZone();
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new DateColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @Override
    public String getClientType() {
        return "date";
    }
}
