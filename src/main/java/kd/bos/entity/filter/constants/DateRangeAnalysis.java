/*
 * Base for date-range condition variables: subclasses supply a start and a finish date. From
 * those, the base builds either a SQL filter string, a QFilter and optional SQL parameters, or a
 * script expression. Each entry point first reads the field type, constant, entered values and the
 * user's first day of week from the context, so getStartDate and getFinishDate must only run after
 * that setup. getDateRange swaps reversed bounds. A range with one null bound becomes a single
 * comparison, with the start inclusive (">=") and the finish exclusive ("<").
 */
package kd.bos.entity.filter.constants;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.service.KDDateUtils;
import kd.bos.util.CollectionUtils;

import org.apache.commons.lang3.time.DateUtils;

abstract class DateRangeAnalysis implements IConditionVariableAnalysis {

    /**
     * The start bound is inclusive and the finish bound exclusive, which is why the
     * custom-dimension subclasses push the entered end forward by a day, second, month or year.
     */
    private String startDateCompareType = ">=";
    private String finishDateCompareType = "<";
    private int constantValue;
    /**
     * True for DateProp fields and for DateTimeProp fields with region type 1; it decides between
     * the system and user time zone and today.
     */
    private boolean isShortDate;
    /**
     * Monday until the user's calendar format supplies another first day of week.
     */
    DayOfWeek firstDayOfweek = DayOfWeek.MONDAY;
    /**
     * Raw values from the filter row: element 0 is the start and element 1 the end.
     */
    private List<String> valueList;

    abstract Date getStartDate();
    abstract Date getFinishDate();

    int getConstantValue() {
        return constantValue;
    }

    String getStartDateStr() {
        if (CollectionUtils.isNotEmpty(valueList)) {
            return valueList.get(0);
        }
        return null;
    }

    /**
     * With a single value, that value serves as both start and end, so one entered day in the
     * custom date subclass yields that day up to the next. Values beyond the second are ignored.
     */
    String getEndDateStr() {
        if (CollectionUtils.isNotEmpty(valueList)) {
            if (valueList.size() == 1) {
                return valueList.get(0);
            }
            if (valueList.size() > 1) {
                return valueList.get(1);
            }
        }
        return null;
    }

    /**
     * Non-short fields take today in the user's zone converted to the system zone; short-date
     * fields use plain system today.
     */
    Date getBaseToday() {
        if (!isShortDate) {
            return KDDateUtils.userTimeZoneToSystemTimeZoneToday();
        }
        return KDDateUtils.today();
    }

    /**
     * Zone handed to KDDateUtils by the relative-period subclasses; short-date fields use the
     * system zone.
     */
    TimeZone getUserTimeZone() {
        if (!isShortDate) {
            return KDDateUtils.getUserTimeZone();
        }
        return KDDateUtils.getSysTimeZone();
    }

    boolean isShortDate() {
        return isShortDate;
    }

    /**
     * Offsets today by diff days, e.g. -1 gives yesterday, and keeps whatever time of day
     * getBaseToday carries.
     */
    Date addDays(int diff) {
        return DateUtils.addDays(this.getBaseToday(), diff);
    }

    /**
     * Shifts today by diff months without moving to the month start. GregorianCalendar clamps the
     * day, so the 31st plus one month lands on the last day of a shorter month.
     */
    Date getTheMonthWithoutOffsetStart(int diff) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(this.getBaseToday());
        calendar.add(Calendar.MONTH, diff);
        return calendar.getTime();
    }

    /**
     * In parameter mode the non-null bounds are appended to the context's parameter list, start
     * before finish, before the filter text is built.
     */
    @Override
    public void getVariableFilter(ConditionVariableContext ctx) {
        // Must run before getDateRange, because the subclass bounds read valueList, isShortDate
        // and firstDayOfweek, which are set here.
        this.initLocaleContextVariable(ctx);
        DateTimeAnalysisUtils dta = new DateTimeAnalysisUtils(ctx.isParam());
        DateRange dateRange = this.getDateRange();
        if (ctx.isParam()) {
            if (dateRange.getStartDate() != null) {
                SqlParameter sqlParam = new SqlParameter(ctx.getFieldName(), ctx.getColType(), dateRange.getStartDate());
                ctx.getParam().add(sqlParam);
            }
            if (dateRange.getFinishDate() != null) {
                SqlParameter sqlParam = new SqlParameter(ctx.getFieldName(), ctx.getColType(), dateRange.getFinishDate());
                ctx.getParam().add(sqlParam);
            }
        }
        // With one bound missing, a unary comparison is produced; otherwise the context's operator
        // and both bounds go to the two-sided builders.
        if (dateRange.getStartDate() != null && dateRange.getFinishDate() == null) {
            ctx.setFilter(dta.getUnaryString(ctx.getFieldName(), this.startDateCompareType, dateRange.getStartDate()));
            ctx.setQFilter(dta.getUnaryQFilter(ctx.getFieldName(), this.startDateCompareType, dateRange.getStartDate()));
        } else if (dateRange.getStartDate() == null && dateRange.getFinishDate() != null) {
            ctx.setFilter(dta.getUnaryString(ctx.getFieldName(), this.finishDateCompareType, dateRange.getFinishDate()));
            ctx.setQFilter(dta.getUnaryQFilter(ctx.getFieldName(), this.finishDateCompareType, dateRange.getFinishDate()));
        } else {
            ctx.setFilter(dta.getCompareDateTimeString(ctx.getFieldName(), ctx.getOperater(), dateRange.getStartDate(),
                    dateRange.getFinishDate()));
            ctx.setQFilter(dta.getCompareDateTimeQFilter(ctx.getFieldName(), ctx.getOperater(), dateRange.getStartDate(), dateRange.getFinishDate()));
        }
    }

    /**
     * Reloads the field-dependent state from ctx on every call, so the fields always reflect the
     * current filter row.
     */
    private void initLocaleContextVariable(ConditionVariableContext ctx) {
        IDataEntityProperty srcFieldProp = ctx.getFilterRow().getFilterField().getSrcFieldProp();
        this.isShortDate = (((srcFieldProp instanceof DateTimeProp)
                && ((DateTimeProp) srcFieldProp).getRegionType() == 1) ||
                (srcFieldProp instanceof DateProp));
        this.constantValue = ctx.getConstantValue();
        this.valueList = ctx.getFilterRow().getValue();
        // If the user's format has no calendarFormat entry, firstDayOfweek keeps its Monday
        // default or the value set by an earlier call.
        HashMap<Object, Object> calendarFormat = (HashMap<Object, Object>) ctx.getInteService()
                .getUserFormat(RequestContext.getOrCreate().getCurrUserId()).get("calendarFormat");
        if (calendarFormat != null) {
            Object firstDayOfWeek = calendarFormat.get("firstDayOfWeek");
            if (firstDayOfWeek != null) {
                int firstDayOfWeekInt = Integer.parseInt(firstDayOfWeek.toString());
                // The setting counts Sunday as 0 and Monday to Saturday as 1 to 6, which
                // DayOfWeek.of maps directly, e.g. 3 gives WEDNESDAY. Other numbers leave the
                // current value, and non-numeric text makes parseInt throw.
                if (firstDayOfWeekInt == 0) {
                    this.firstDayOfweek = DayOfWeek.SUNDAY;
                } else if (firstDayOfWeekInt >= 1 && firstDayOfWeekInt <= 6) {
                    this.firstDayOfweek = DayOfWeek.of(firstDayOfWeekInt);
                }
            }
        }

    }

    /**
     * The script form writes each bound as a yyyy-MM-dd date, so any time of day in the bounds is
     * dropped before comparing.
     */
    @Override
    public void getScriptFilter(ConditionVariableContext ctx) {
        this.initLocaleContextVariable(ctx);
        DateRange dateRange = this.getDateRange();
        // This SimpleDateFormat formats in the JVM default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String script;
        if (dateRange.getStartDate() != null && dateRange.getFinishDate() == null) {
            String time = formatter.format(dateRange.getStartDate());
            String script1 = String.format("(%s %s DATE('%s'))", ctx.getFieldName(), startDateCompareType, time);
            ctx.setScript(script1);
        } else if (dateRange.getStartDate() == null && dateRange.getFinishDate() != null) {
            String time = formatter.format(dateRange.getFinishDate());
            String script2 = String.format("(%s %s DATE('%s'))", ctx.getFieldName(), finishDateCompareType, time);
            ctx.setScript(script2);
        } else {
            String time1 = formatter.format(dateRange.getStartDate());
            String time2 = formatter.format(dateRange.getFinishDate());
            script = String.format("(%s %s DATE('%s') and %s %s DATE('%s'))",
                    ctx.getFieldName(), startDateCompareType, time1, ctx.getFieldName(), finishDateCompareType, time2);
            ctx.setScript(script);
        }

    }

    /**
     * Recomputes both bounds from the current state on each call; a null bound means that side of
     * the range is open.
     */
    private DateRange getDateRange() {
        Date startDate = this.getStartDate();
        Date finishDate = this.getFinishDate();

        // keep the range ordered when the start lies after the finish
        if (startDate != null && finishDate != null && startDate.after(finishDate)) {
            Date temp = startDate;
            startDate = finishDate;
            finishDate = temp;
        }
        return new DateRange(startDate, finishDate);
    }

    /**
     * Holds one computed pair of bounds; getDateRange builds a fresh one on every call.
     */
    static class DateRange {
        Date startDate;
        Date finishDate;

        public DateRange(Date startDate, Date finishDate) {
            this.startDate = startDate;
            this.finishDate = finishDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(Date finishDate) {
            this.finishDate = finishDate;
        }

    }
}
