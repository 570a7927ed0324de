/*
 * Checks the formatters FormatFactory returns for each format type (number, currency, date and
 * time), each one configured through a FormatObject. It also checks how a user's stored format
 * settings become a FormatObject. Expected strings rest on fixed instants and values, with time
 * areas chosen so the clock shifts.
 */
package kd.bos.entity.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.service.ServiceFactory;

class FormatFactoryTest {

    /**
     * Instant 0, which is midnight on 1970-01-01 in UTC.
     */
    private static final Date EPOCH = new Date(0L);

    /**
     * Only the user-settings test sets a context; clearing it after each test keeps it from
     * reaching the others.
     */
    @AfterEach
    void clearContext() {
        RequestContext.set(null);
    }

    @Test
    void numberFormatFollowsSeparatorsGroupingAndNegativeStyle() {
        IFormat format = FormatFactory.get(FormatTypes.Number);
        FormatObject plain = new FormatObject(null, new NumberFormatObject('.', ',', "1", "#,##0", "-"), null, null);
        // 1234567.891 comes out grouped by threes with two fraction digits: 1,234,567.89.
        assertEquals("1,234,567.89", format.getFormat(plain).format(new BigDecimal("1234567.891")));

        // The settings are a comma as decimal point, 'b' giving a space as grouping, groups of two
        // from "#,##", three minimum fraction digits, and parentheses for negatives. So -12345.5
        // becomes (1 23 45,500).
        NumberFormatObject spaced = new NumberFormatObject(',', 'b', "1", "#,##", "(,)").setMinimumFractionDigits(3);
        // The same formatter must rebuild its cached Format for the changed settings.
        assertEquals("(1 23 45,500)", format.getFormat(new FormatObject(null, spaced, null, null)).format(-12345.5));
        // A FormatObject without number settings gives no Format.
        assertNull(format.getFormat(new FormatObject()));
    }

    @Test
    void currencyFormatPutsSymbolOrCodeInPlaceOfTheYenMark() {
        // The ¥ in the pattern marks where the currency sign goes. With $ as symbol, 1234.5 prints
        // $1,234.50, and the negative pattern adds the leading minus.
        CurrencyFormatObject bySymbol = new CurrencyFormatObject("\u00A5,", '.', ',', "1", "#,##0", "-\u00A5,");
        bySymbol.setCurrencySymbols("$");
        IFormat format = FormatFactory.get(FormatTypes.Currency);
        assertEquals("$1,234.50", format.getFormat(new FormatObject(bySymbol, null, null, null)).format(1234.5));
        assertEquals("-$1,234.50", format.getFormat(new FormatObject(bySymbol, null, null, null)).format(-1234.5));

        // With the leading "2" and a currency number set, the code EUR takes the place of ¥ and
        // keeps the space after it. The separators are swapped, so 9876 prints EUR 9.876,00.
        CurrencyFormatObject byCode = new CurrencyFormatObject("2", "\u00A5 ,", ',', '.', "1", "#,##0", "-\u00A5 ,");
        byCode.setCurrencyNumber("EUR");
        assertEquals("EUR 9.876,00", format.getFormat(new FormatObject(byCode, null, null, null)).format(9876));
    }

    @Test
    void dateFormatUsesPatternAndTimeArea() {
        IFormat format = FormatFactory.get(FormatTypes.Date);
        FormatObject utc = new FormatObject(null, null, new DateFormatObject("yyyy/MM/dd", "UTC"), null);
        assertEquals("1970/01/01", format.getFormat(utc).format(EPOCH));
        FormatObject tokyo = new FormatObject(null, null, new DateFormatObject("dd.MM.yyyy", "Asia/Tokyo"), null);
        // 23 hours after epoch is 23:00 UTC, which is 08:00 on January 2 in Tokyo (UTC+9), so the
        // date rolls over.
        assertEquals("02.01.1970", format.getFormat(tokyo).format(new Date(23 * 3600_000L)));
    }

    @Test
    void badDatePatternIsReportedAsParseError() {
        // q is not a date pattern letter, and the failure surfaces as a KDException with the parse
        // error code.
        FormatObject bad = new FormatObject(null, null, new DateFormatObject("yyyy-MM-dd qq", "UTC"), null);
        KDException e = assertThrows(KDException.class, () -> FormatFactory.get(FormatTypes.Date).getFormat(bad));
        assertEquals(BosErrorCode.parse.getCode(), e.getErrorCode().getCode());
    }

    @Test
    void timeFormatPrefixesTheDatePatternAndUsesAmPmTexts() {
        IFormat format = FormatFactory.get(FormatTypes.Time);
        FormatObject withDate = new FormatObject(null, null, new DateFormatObject("yyyy-MM-dd", "UTC"),
                new TimeFormatObject("HH:mm:ss", "AM", "PM", "UTC"));
        // When a date format is present, the date pattern is put in front of the time pattern.
        assertEquals("1970-01-01 00:00:00", format.getFormat(withDate).format(EPOCH));
        FormatObject timeOnly = new FormatObject(null, null, null, new TimeFormatObject("hh:mm a", "上午", "下午", "Asia/Shanghai"));
        // Epoch is 08:00 in Shanghai (UTC+8), and the a marker prints the given AM text 上午.
        assertEquals("08:00 上午", format.getFormat(timeOnly).format(EPOCH));
    }

    @Test
    void userFormatSettingsBecomeAFormatObject() {
        RequestContext rc = new RequestContext();
        rc.setUserId("42");
        RequestContext.set(rc);
        Map<String, Object> number = new HashMap<>();
        // A comma as decimal point, a dot as grouping and one minimum fraction digit make 1234.5
        // print as 1.234,5.
        number.put("decimalPoint", ",");
        number.put("numSeparator", ".");
        number.put("minimumFractionDigits", 1);
        Map<String, Object> settings = new HashMap<>();
        settings.put("numberFormat", number);
        // An empty time format map yields no time format, as asserted below.
        settings.put("timeFormat", new HashMap<>());
        settings.put("currencyFormat", new HashMap<>());
        settings.put("dateFormat", "dd/MM/yyyy");
        settings.put("locale", "en_GB");
        ((InteServiceImpl) ServiceFactory.getService(IInteService.class)).setUserFormat(42L, settings);

        // Settings are looked up by the id passed in, so they match what was stored for user 42.
        FormatObject fo = FormatFactory.getFormat(42L);
        assertEquals("1.234,5", FormatFactory.get(FormatTypes.Number).getFormat(fo).format(1234.5));
        assertEquals("dd/MM/yyyy", fo.getDateFormat().getDateFormat());
        assertNull(fo.getTimeFormat());
        // another user's settings, asked for while user 7 is signed in
        rc.setUserId("7");
        assertEquals("dd/MM/yyyy", FormatFactory.getFormat(42L).getDateFormat().getDateFormat());
    }
}
