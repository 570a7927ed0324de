package kd.bos.entity.validate;

/**
 * Error codes a data entity can carry into validation messages.
 */
public enum ValidataErrorCode {
    /** The entity's attachments could not be checked in time. */
    AttTimeout;

    /**
     * The code is the constant's name, so renaming a constant changes the code.
     */
    public String getCode() {
        return name();
    }
}
