/*
 * Checks that date-range compare types in a filter row become a half-open [start, finish) QFilter
 * on the field. Each test signs in a user and builds a bill type with a date field and a datetime
 * field. It then runs a one-row FilterCondition through FilterBuilder. Expected text is computed
 * from LocalDate, so the presets follow today's date. The week's first day comes from the user's
 * calendar format in the internationalisation service, which tearDown clears.
 */
package kd.bos.entity.filter.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.testtools.EntityTypeBuilder;

/** Job: date-range condition variables (presets and custom ranges) -> [start, finish) filters, week start from the user's format. */
class DateRangeAnalysisTest {

    /**
     * The user the context signs in with, and the key the calendar format is stored under.
     */
    private static final long USER = 7005L;
    private final InteServiceImpl inte = (InteServiceImpl) ServiceFactory.getService(IInteService.class);
    private BillEntityType type;

    @BeforeEach
    void setUp() {
        RequestContext rc = new RequestContext();
        rc.setAccountId("t7acct");
        rc.setUserId(String.valueOf(USER));
        RequestContext.set(rc);
        type = EntityTypeBuilder.builder("t7dr_bill", BillEntityType.class).addPKProp("id").addDate("bizdate")
                .addDateTime("auditdate").build();
    }

    @AfterEach
    void tearDown() {
        // Removing the user format lets the Monday test start with no setting at all.
        inte.setUserFormat(USER, null);
        RequestContext.set(null);
    }

    /**
     * Stores firstDayOfWeek inside the calendarFormat of the user's format; as the expectations
     * show, 0 starts the week on Sunday and 1 on Monday.
     */
    private void firstDayOfWeek(Object day) {
        Map<Object, Object> cal = new HashMap<>(Map.of("firstDayOfWeek", day));
        inte.setUserFormat(USER, new HashMap<>(Map.of("calendarFormat", cal)));
    }

    /**
     * Builds one filter row from the compare type id, the field and the values, then returns the
     * text of the built QFilter.
     */
    private String filter(CompareTypeEnum ct, String field, String... values) {
        List<FilterValue> list = new ArrayList<>();
        for (String v : values) {
            list.add(new FilterValue(v));
        }
        FilterCondition fc = new FilterCondition();
        fc.addFilterRow(new SimpleFilterRow("", ct.getId(), field, "", "AND", list));
        FilterBuilder fb = new FilterBuilder(type, fc);
        fb.buildFilter();
        // Every case here is expected to produce exactly two filter parameters, whether it is a
        // preset with no value or a custom range with one or two values.
        assertEquals(2, fb.getFilterObject().getParam().size());
        return fb.getQFilter().toString();
    }

    /**
     * Both bounds are midnight timestamps, and the finish is exclusive.
     */
    private static String range(String field, LocalDate start, LocalDate finish) {
        return field + " >= '" + start + " 00:00:00' AND " + field + " < '" + finish + " 00:00:00'";
    }

    @Test
    void presetsAndCustomRanges() {
        LocalDate today = LocalDate.now();
        firstDayOfWeek(0);
        // With Sunday first, this week runs seven days from the latest Sunday on or before today.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertEquals(range("bizdate", sunday, sunday.plusDays(7)), filter(CompareTypeEnum.THISWEEK, "bizdate"));
        assertEquals(range("bizdate", sunday.minusDays(7), sunday), filter(CompareTypeEnum.LASTWEEK, "bizdate"));
        LocalDate month = today.withDayOfMonth(1);
        assertEquals(range("bizdate", month.plusMonths(1), month.plusMonths(2)), filter(CompareTypeEnum.NEXTMONTH, "bizdate"));
        // The quarter's first month is (m - 1) / 3 * 3 + 1: for May, (5 - 1) / 3 * 3 + 1 = 4, so
        // LASTQUARTER spans January 1 up to April 1.
        LocalDate quarter = month.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
        assertEquals(range("auditdate", quarter.minusMonths(3), quarter), filter(CompareTypeEnum.LASTQUARTER, "auditdate"));
        LocalDate year = today.withDayOfYear(1);
        assertEquals(range("bizdate", year.plusYears(1), year.plusYears(2)), filter(CompareTypeEnum.NEXTYEAR, "bizdate"));

        // The custom month "2024-02" covers February up to March 1.
        assertEquals(range("bizdate", LocalDate.of(2024, 2, 1), LocalDate.of(2024, 3, 1)), filter(CompareTypeEnum.CUSTOMMONTH, "bizdate", "2024-02"));
        // Two years span from January 1 of the first year to January 1 after the second: 2023 and
        // 2024 end at 2025-01-01.
        assertEquals(range("bizdate", LocalDate.of(2023, 1, 1), LocalDate.of(2025, 1, 1)), filter(CompareTypeEnum.CUSTOMYEAR, "bizdate", "2023", "2024"));
        // The input end date is inclusive and is moved one day later in the filter, so 2024-01-31
        // becomes < 2024-02-01.
        assertEquals(range("bizdate", LocalDate.of(2024, 1, 1), LocalDate.of(2024, 2, 1)),
                filter(CompareTypeEnum.CUSTOMDATE, "bizdate", "2024-01-01", "2024-01-31"));
        // For datetimes the end is moved one second later instead, so 09:30:00 becomes < 09:30:01.
        assertEquals("auditdate >= '2024-01-01 08:00:00' AND auditdate < '2024-01-01 09:30:01'",
                filter(CompareTypeEnum.CUSTOMDATETIME, "auditdate", "2024-01-01 08:00:00", "2024-01-01 09:30:00"));
    }

    @Test
    void weekStartsOnMondayWithoutAValidSetting() {
        // Monday is the fallback start of the week.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        // no format set for the user, then a day out of range
        assertEquals(range("bizdate", monday, monday.plusDays(7)), filter(CompareTypeEnum.THISWEEK, "bizdate"));
        // 9 is outside the accepted range, so the week still starts on Monday.
        firstDayOfWeek(9);
        assertEquals(range("bizdate", monday, monday.plusDays(7)), filter(CompareTypeEnum.THISWEEK, "bizdate"));
        // 1 asks for Monday explicitly, and NEXTWEEK then runs seven days from next Monday.
        firstDayOfWeek(1);
        assertEquals(range("bizdate", monday.plusDays(7), monday.plusDays(14)), filter(CompareTypeEnum.NEXTWEEK, "bizdate"));
    }
}
