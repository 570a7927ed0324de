/*
 * OperationResult collects successful bill ids, error infos and validation results. Whether it
 * succeeds depends on the level of its errors and on validation. Merging another result adds
 * counts, ids, bill numbers and custom data and pools all errors. The tests check these rules and
 * the order in which the merged errors are listed.
 */
package kd.bos.entity.operate.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;

class OperationResultTest {

    /**
     * The message is set to the code so that lists of messages can be compared.
     */
    private static OperateErrorInfo error(String code, ErrorLevel level, Object pk) {
        OperateErrorInfo e = new OperateErrorInfo(code, level, pk);
        e.setMessage(code);
        return e;
    }

    @Test
    void onlyErrorsAboveInfoFailAndAnErrorTakesItsBillOutOfTheSuccesses() {
        OperationResult result = new OperationResult();
        result.addSuccessPkId(1L);
        result.addSuccessPkId(2L);
        // An Info error takes bill 1 out of the successes but does not make the result fail.
        result.addErrorInfo(error("note", ErrorLevel.Info, 1L));
        assertTrue(result.isSuccess());
        assertEquals(List.of(2L), result.getSuccessPkIds());
        // A Warning makes it fail; bill 99 is not among the successes, so they stay [2].
        result.addErrorInfo(error("warn", ErrorLevel.Warning, 99L));
        assertFalse(result.isSuccess());
        assertEquals(List.of(2L), result.getSuccessPkIds());

        OperationResult validated = new OperationResult();
        ValidateResult vr = new ValidateResult();
        vr.addErrorInfo(new ValidationErrorInfo("", 5L, 0, 0, "required", "t", "name is required", ErrorLevel.Error));
        // A validation error alone makes the result fail.
        validated.getValidateResult().addValidateError("required", vr);
        assertFalse(validated.isSuccess());
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        assertFalse(failed.isSuccess());
    }

    @Test
    void mergedResultsListAllErrorsSortedByBill() {
        OperationResult main = new OperationResult();
        main.setBillCount(2);
        main.addSuccessPkId(30L);
        main.getBillNos().put(30L, "B30");
        main.addErrorInfo(error("e20", ErrorLevel.Error, 20L));
        main.setSponsor("list");

        OperationResult sub = new OperationResult();
        sub.setBillCount(3);
        sub.setMessage("done");
        sub.addSuccessPkId(40L);
        sub.getBillNos().put(40L, "B40");
        sub.addErrorInfo(error("eNoBill", ErrorLevel.Error, null));
        sub.addErrorInfo(error("e10", ErrorLevel.FatalError, 10));
        ValidateResult vr = new ValidateResult();
        vr.addErrorInfo(new ValidationErrorInfo("", 15L, 0, 0, "scope", "t", "too long", ErrorLevel.Error));
        sub.getValidateResult().addValidateError("scope", vr);
        sub.setSponsor("form");
        sub.getCustomData().put("k", "v");

        main.mergeOperateResult(sub);
        main.mergeOperateResult(null);
        // Bill counts add up: 2 + 3 = 5.
        assertEquals(5, main.getBillCount());
        // main had no message, so the one from sub is taken.
        assertEquals("done", main.getMessage());
        assertEquals(List.of(30L, 40L), main.getSuccessPkIds());
        assertEquals(Map.of(30L, "B30", 40L, "B40"), main.getBillNos());
        // main keeps its own sponsor.
        assertEquals("list", main.getSponsor());
        assertEquals("v", main.getCustomData().get("k"));
        // Errors are sorted by bill: the null pk first, then 10, 15 and 20, and the validation
        // error takes its place by its pk of 15.
        assertEquals(List.of("eNoBill", "e10", "too long", "e20"),
                main.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).toList());
        // The plain error list holds the three operation errors but not the validation one.
        assertEquals(3, main.getAllErrorInfo().size());
    }
}
