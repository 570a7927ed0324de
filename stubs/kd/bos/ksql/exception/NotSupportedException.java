// Stand-in for the SQL layer's "not supported" error: an unchecked exception with a message.
package kd.bos.ksql.exception;

public class NotSupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
