package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * The results of an operation's validators, one per validator key.
 */
public class ValidateResultCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ValidateResult> validateErrors = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = ValidateResult.class)
    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    /**
     * Adds a validator's result under its key. A second result under a key already present is
     * merged into the first (its errors and prompts are appended).
     */
    public void addValidateError(String key, ValidateResult result) {
        for (ValidateResult existing : validateErrors) {
            // The result itself is skipped, so adding the same object twice never merges it into
            // itself; a null key never merges.
            if (existing != result && key != null && key.equals(existing.getValidatorKey())) {
                // The later result's errors and prompts go into the first; the later object is
                // neither keyed nor listed.
                result.getAllErrorInfo().forEach(existing::addErrorInfo);
                existing.addPromptField(result.getPromptField());
                return;
            }
        }
        result.setValidatorKey(key);
        // Keeps one object from being listed twice, e.g. when it is added again under a null key.
        if (!validateErrors.contains(result)) {
            validateErrors.add(result);
        }
    }

    /** True when no validator reported anything above Info level. */
    public boolean isSuccess() {
        // An empty collection counts as success.
        for (ValidateResult result : validateErrors) {
            if (!result.isSuccess()) {
                return false;
            }
        }
        return true;
    }
}
