// Stand-in for the platform's log factory: hands every log on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String msg, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable t = null;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable) {
                t = (Throwable) args[n - 1];
            }
            StringBuilder sb = new StringBuilder();
            int from = 0, i = 0, at;
            String text = String.valueOf(msg);
            while (i < n && (at = text.indexOf("{}", from)) >= 0 && !(t != null && i == n - 1)) {
                sb.append(text, from, at).append(args[i++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            logger.log(level, sb.toString(), t);
        }

        public void debug(String msg) { log(Level.FINE, msg, null); }
        public void debug(String msg, Object... args) { log(Level.FINE, msg, args); }
        public void info(String msg) { log(Level.INFO, msg, null); }
        public void info(String msg, Object... args) { log(Level.INFO, msg, args); }
        public void warn(String msg) { log(Level.WARNING, msg, null); }
        public void warn(Throwable t) { log(Level.WARNING, String.valueOf(t), new Object[] {t}); }
        public void error(String msg) { log(Level.SEVERE, msg, null); }
        public void error(Throwable t) { log(Level.SEVERE, String.valueOf(t), new Object[] {t}); }
        public void error(String msg, Throwable t) { log(Level.SEVERE, msg, new Object[] {t}); }
        public void error(String msg, Object... args) { log(Level.SEVERE, msg, args); }
        public boolean isErrorEnabled() { return logger.isLoggable(Level.SEVERE); }
    }
}
