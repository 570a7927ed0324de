/*
 * Operation result that carries the key of the validator that produced it and a string map of
 * custom data passed back to the caller.
 */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidateResult extends AbstractOperationResult implements Serializable {

    private static final long serialVersionUID = 2231324256157786734L;

    private String validatorKey;
    
    /**
     * Starts empty rather than null. The setter replaces the whole map, so it can become null.
     */
    private Map<String, String> feedbackCusOpData = new HashMap<>(10);

    @SimplePropertyAttribute
    public String getValidatorKey() {
        return validatorKey;
    }

    public void setValidatorKey(String validatorKey) {
        this.validatorKey = validatorKey;
    }

    @SimplePropertyAttribute
    public Map<String, String> getFeedbackCusOpData() {
        return feedbackCusOpData;
    }

    public void setFeedbackCusOpData(Map<String, String> feedbackCusOpData) {
        this.feedbackCusOpData = feedbackCusOpData;
    }
}
