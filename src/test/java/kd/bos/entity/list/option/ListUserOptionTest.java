/*
 * Checks how ListUserOption reads list settings from a key-to-value map. It covers the defaults
 * when keys are absent, and Boolean values given either as objects or as strings. It also checks
 * that maxreturndata keeps its default of 10000 unless it holds a positive integer.
 */
package kd.bos.entity.list.option;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ListUserOptionTest {

    @Test
    void absentKeysGiveTheDefaults() {
        ListUserOption option = new ListUserOption(new HashMap<>());
        assertTrue(option.isShowZero());
        assertFalse(option.isMergeRow());
        assertTrue(option.isNoHeaderSpan());
        assertTrue(option.isDefaultExportListAll());
        assertFalse(option.isHideSeq());
        assertEquals(10000, option.getMaxReturnData());
    }

    @Test
    void givenKeysAreParsed() {
        Map<String, Object> map = new HashMap<>();
        // The values mix Boolean objects and strings, and maxreturndata carries a leading plus
        // sign, so each form must be parsed.
        map.put("ishideseq", true);
        map.put("isshowentryseq", "true");
        map.put("ismergerows", "true");
        map.put("isshowzero", "false");
        map.put("iscellsum", Boolean.TRUE);
        map.put("noheaderspan", false);
        map.put("maxreturndata", "+500");
        ListUserOption option = new ListUserOption(map);
        assertTrue(option.isHideSeq());
        assertTrue(option.isShowEntrySeq());
        assertTrue(option.isMergeRow());
        assertFalse(option.isShowZero());
        assertTrue(option.isCellSum());
        assertFalse(option.isNoHeaderSpan());
        assertEquals(500, option.getMaxReturnData());
        // The map argument decides on its own here: an explicit "false" gives false, and a null
        // map gives true.
        assertFalse(option.isMergeRow(Map.of("ismergerows", "false")));
        assertTrue(option.isMergeRow(null));
    }

    @Test
    void maxReturnDataKeepsDefaultUnlessPositiveInteger() {
        // Zero and a blank string both keep 10000; the input is passed as the assertion message so
        // a failure names it.
        for (String bad : new String[] {"0", " "}) {
            assertEquals(10000, new ListUserOption(new HashMap<>(Map.of("maxreturndata", bad))).getMaxReturnData(), bad);
        }
    }
}
