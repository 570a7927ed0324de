// Stand-in for the platform's data-entity layer: thrown when a data object is asked for a property its type does not have.
package kd.bos.dataentity.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ORMArgInvalidException extends KDException {
    private static final long serialVersionUID = 1L;

    public ORMArgInvalidException(String code, String message) {
        super(new ErrorCode(code, message));
    }

    @Override
    public String getMessage() {
        return getErrorCode().getMessage();
    }
}
