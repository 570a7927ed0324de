// Stand-in for the platform's base runtime exception: carries an ErrorCode whose message pattern is formatted with the args.
package kd.bos.exception;

import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static final Pattern SPECIFIER = Pattern.compile("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?[a-zA-Z%]");

    /** The message pattern formatted with the args; args beyond the pattern's placeholders are appended. */
    static String format(ErrorCode errorCode, Object[] args) {
        String pattern = errorCode == null ? null : errorCode.getMessage();
        if (pattern == null) {
            return args == null || args.length == 0 ? null : String.valueOf(args[0]);
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        int used = 0;
        Matcher m = SPECIFIER.matcher(pattern);
        while (m.find()) {
            char conv = m.group().charAt(m.group().length() - 1);
            if (conv == '%' || conv == 'n') {
                continue;
            }
            used = m.group(1) != null ? Math.max(used, Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1))) : used + 1;
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(String.format(pattern, args));
        } catch (IllegalFormatException e) {
            sb.append(pattern);
            used = 0;
        }
        for (int i = used; i < args.length; i++) {
            sb.append(' ').append(args[i]);
        }
        return sb.toString();
    }
}
