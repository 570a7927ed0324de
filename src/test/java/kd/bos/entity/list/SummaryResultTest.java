/*
 * Exercises summary totals: how NumberPrecision rounds to its precision and shows a sign, grouping
 * and trailing zeros, and how addResult accumulates into the total. It also round-trips
 * SummaryResult through Jackson, where a "class" property picks the NumberPrecision type. Finally
 * it checks the maps that the plain, timeout and group-by summary results build for the client.
 */
package kd.bos.entity.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;

import kd.bos.entity.datamodel.NumberPrecision;

class SummaryResultTest {

    @Test
    void totalsAreFormattedWithPrecisionSignAndGrouping() {
        // Arguments as used here are precision 2, sign "USD", showSign true and total 1234.567,
        // which rounds to 1,234.57 with the sign joined by a space.
        NumberPrecision p = new NumberPrecision(2, "USD", true, new BigDecimal("1234.567"));
        assertEquals("USD 1,234.57", p.toString());
        p.setGroupingUsed(false);
        p.setShowSign(false);
        // A null addend leaves the total unchanged; 1234.567 plus 0.433 is 1235.000, shown at
        // precision 2 as 1235.00 once sign and grouping are off.
        p.addResult(null);
        p.addResult(new BigDecimal("0.433"));
        assertEquals("1235.00", p.getFmtString());
        p.setStripTrailingZeros(true);
        assertEquals("1235", p.toString());
        // A null total formats to null, not to an empty string.
        assertNull(new NumberPrecision(2, "", false, null).toString());
    }

    @Test
    void numberPrecisionSurvivesTheJsonRoundTrip() throws Exception {
        // A 15-digit integer part with three decimals; grouping is off, so the text shows every
        // digit and any loss in the JSON round trip would change it.
        NumberPrecision p = new NumberPrecision(3, "$", true, new BigDecimal("123456789012345.678"));
        p.setGroupingUsed(false);
        SummaryResult sr = new SummaryResult("amount", null, 1);
        sr.setNumberPrecision(p);
        ObjectMapper mapper = new ObjectMapper();
        SummaryResult back = mapper.readValue(mapper.writeValueAsString(sr), SummaryResult.class);
        NumberPrecision q = back.getNumberPrecision();
        assertEquals("$ 123456789012345.678", q.toString());
        assertEquals(NumberPrecision.class, q.getClass());

        // An unknown class falls back to a plain NumberPrecision with the values; a non-NumberPrecision is refused.
        RequestContext rc = new RequestContext();
        // The fallback case below is run with a user id in the request context, which is cleared
        // again in finally.
        rc.setUserId("9601");
        RequestContext.set(rc);
        try {
            String unknown = "{\"numberPrecision\":{\"class\":\"kd.NoSuch\",\"precision\":1,\"result\":2.25}}";
            // The unknown class is replaced by a plain NumberPrecision holding the JSON values; at
            // precision 1 the total 2.25 gives 2.3, so a tie rounds up.
            assertEquals("2.3", mapper.readValue(unknown, SummaryResult.class).toFmtString());
        } finally {
            RequestContext.set(null);
        }
        String bad = "{\"numberPrecision\":{\"class\":\"java.lang.String\",\"precision\":1}}";
        // java.lang.String is not a NumberPrecision; the ClassCastException reaches the caller
        // wrapped in a JsonMappingException.
        JsonMappingException e = assertThrows(JsonMappingException.class, () -> mapper.readValue(bad, SummaryResult.class));
        assertInstanceOf(ClassCastException.class, e.getCause());
    }

    @Test
    void summaryMapsForTheClient() {
        SummaryResult plain = new SummaryResult("qty", new BigDecimal("5"), 1);
        plain.getNumberPrecision().setPrecision(1);
        plain.addResult(new BigDecimal("2.5"));
        // Total 5 plus 2.5 is 7.5 at precision 1, keyed by the field name.
        assertEquals(Map.of("qty", "7.5"), plain.createSummaryResultMap());
        // In the LOADING state the client gets the "<loading/>" marker instead of the value.
        assertEquals(Map.of("qty", "<loading/>"),
                new TimeoutSummaryResult("qty", BigDecimal.ONE, 1, AsyncSummaryEnum.LOADING).createSummaryResultMap());
        // Without a state the timeout result shows its value like a plain summary.
        assertEquals(Map.of("qty", "1"), new TimeoutSummaryResult("qty", BigDecimal.ONE, 1).createSummaryResultMap());

        AmountGroupInfo group = new AmountGroupInfo(7L);
        group.setAbbreviation("USD");
        group.setValue("1,234.50");
        NumberPrecision p = new NumberPrecision(2, "$", false, new BigDecimal("1234.5"));
        // With group info the value becomes a nested map of the group's abbreviation and
        // preformatted value, not the NumberPrecision text.
        assertEquals(Map.of("amount", Map.of("ab", "USD", "val", "1,234.50")),
                new GroupBySummaryResult("amount", p, 1, group).createSummaryResultMap());
        // Without a group the formatted total is used; showSign is false here, so "$" does not
        // appear.
        assertEquals(Map.of("amount", "1,234.50"), new GroupBySummaryResult("amount", p, 1, null).createSummaryResultMap());
        // Group info with nothing set gives empty strings, not nulls.
        assertEquals(Map.of("ab", "", "val", ""), new AmountGroupInfo(8L).createClientMap());
        // A null precision and no group still produce no loading marker.
        assertFalse(new GroupBySummaryResult("x", null, 1, null).createSummaryResultMap().containsValue("<loading/>"));
    }
}
