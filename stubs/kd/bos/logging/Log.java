// Stand-in for the platform's logging facade; messages may use "{}" placeholders filled from the arguments.
package kd.bos.logging;

public interface Log {
    void debug(String msg);
    void debug(String msg, Object... args);
    void info(String msg);
    void info(String msg, Object... args);
    void warn(String msg);
    void warn(Throwable t);
    void error(String msg);
    void error(Throwable t);
    void error(String msg, Throwable t);
    void error(String msg, Object... args);
    boolean isErrorEnabled();
}
