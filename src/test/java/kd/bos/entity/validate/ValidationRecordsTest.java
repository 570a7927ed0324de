/*
 * Checks the small validation records: the argument checks of ValidationErrorInfo's constructor,
 * the map FieldPos builds for the client, and how ValidateResult gathers success ids, error infos
 * and prompt fields, including when it stops counting as a success and how many prompts it keeps.
 */
package kd.bos.entity.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;

class ValidationRecordsTest {

    @Test
    void errorInfoRejectsBlankCodeAndNegativeIndexes() {
        // A blank code, a negative row index or a negative sub-row index each throws KDException.
        // The three calls differ in that one argument only.
        assertThrows(KDException.class, () -> new ValidationErrorInfo("f", 1L, 0, 0, " ", "t", "m", ErrorLevel.Error));
        assertThrows(KDException.class, () -> new ValidationErrorInfo("f", 1L, -1, 0, "E1", "t", "m", ErrorLevel.Error));
        assertThrows(KDException.class, () -> new ValidationErrorInfo("f", 1L, 0, -1, "E1", "t", "m", ErrorLevel.Error));
    }

    @Test
    void fieldPosBuildsClientActionData() {
        // The three-argument form is a header field: both row indexes are 0, "h" is true, and the
        // tip and third argument go under "tip" and "t".
        Map<String, Object> header = new FieldPos("billno", "required", "nl").buildActionData();
        assertEquals(Map.of("r", 0, "sr", 0, "f", "billno", "h", true, "tip", "required", "t", "nl"), header);

        // The entry form adds "ek" and "sek", keeps the given row indexes, sets "h" false and
        // stores the last argument as "grp".
        Map<String, Object> sub = new FieldPos("entry", "sub", 4, 1, "qty", "range", "cs", "g1").buildActionData();
        assertEquals("entry", sub.get("ek"));
        assertEquals("sub", sub.get("sek"));
        assertEquals(4, sub.get("r"));
        assertEquals(1, sub.get("sr"));
        assertEquals(false, sub.get("h"));
        assertEquals("g1", sub.get("grp"));
    }

    @Test
    void validateResultCollectsErrorsAndPrompts() {
        ValidateResult result = new ValidateResult();
        result.addSuccessPkId(1L);
        result.addSuccessPkId(2L);
        result.addErrorInfo(new ValidationErrorInfo("", 1L, 0, 0, "I1", "t", "note", ErrorLevel.Info));
        // An Info entry leaves the result successful. The Error entry then turns it false, and the
        // two success ids read back empty.
        assertTrue(result.isSuccess());
        result.addErrorInfo(new ValidationErrorInfo("", 2L, 1, 0, "E1", "t", "bad", ErrorLevel.Error));
        assertFalse(result.isSuccess());
        assertEquals(List.of(), result.getSuccessPkIds());
        assertEquals(2, result.getAllErrorInfo().size());

        List<FieldPos> prompts = new ArrayList<>();
        for (int i = 0; i < 510; i++) {
            prompts.add(new FieldPos("f" + i, "tip", "nl"));
        }
        result.addPromptField(prompts);
        result.addPromptField(new FieldPos("extra", "tip", "nl"));
        // 510 fields and then one more are offered, but only 500 are kept.
        assertEquals(500, result.getPromptField().size());
    }
}
