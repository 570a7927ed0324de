// Stand-in for the platform's catalogue of common error codes (messages are String.format patterns).
package kd.bos.exception;

public final class BosErrorCode {
    private BosErrorCode() {
    }

    public static final ErrorCode bOS = new ErrorCode("bos.error", "%s");
    public static final ErrorCode bOSNotImplemented = new ErrorCode("bos.notImplemented", "%s");
    public static final ErrorCode canNotCast = new ErrorCode("bos.canNotCast", "%s cannot be cast to %s");
    public static final ErrorCode cannotLoadBeanClass = new ErrorCode("bos.cannotLoadBeanClass", "%s");
    public static final ErrorCode entityMetaDataNotExist = new ErrorCode("bos.entityMetaDataNotExist", "entity metadata %s does not exist");
    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "entity %s has no field %s");
    public static final ErrorCode filterSqlBuilder = new ErrorCode("bos.filterSqlBuilder", "%s");
    public static final ErrorCode findPropertyFailed = new ErrorCode("bos.findPropertyFailed", "%s");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s");
    public static final ErrorCode parse = new ErrorCode("bos.parse", "%s");
    public static final ErrorCode variableNameNotFound = new ErrorCode("bos.variableNameNotFound", "%s");
    public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");
}
