package kd.bos.entity.rule;

/**
 * The part of a form's view that business rule actions change: whether a field must be filled in
 * (per entry row; -1 for a header field) and the client validation of a control. A form attaches it
 * to its data model as a service; without one these actions change nothing.
 */
public interface IRuleActionView {

    void setMustInput(String fieldKey, int rowIndex, boolean mustInput);

    void clearValidation(String controlKey);
}
