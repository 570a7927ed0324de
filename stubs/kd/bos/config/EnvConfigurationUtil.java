// Stand-in for the platform's environment configuration: the pure-platform switch is the system
// property "bos.pureplatform" (off unless set to true).
package kd.bos.config;

public class EnvConfigurationUtil {
    public static boolean isPurePlatform() {
        return Boolean.getBoolean("bos.pureplatform");
    }
}
