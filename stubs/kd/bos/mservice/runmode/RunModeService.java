// Stand-in for the platform's run-mode service: the run mode code and the form black lists per run
// mode and app, as a caller set them (mode 0 and no black-listed form by default).
package kd.bos.mservice.runmode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RunModeService {
    private volatile int runModeCode;
    private final Map<String, List<String>> blacklists = new ConcurrentHashMap<>();

    public int getRunModeCode() {
        return runModeCode;
    }

    public void setRunModeCode(int runModeCode) {
        this.runModeCode = runModeCode;
    }

    public void setEntityBlacklist(int runMode, String appNumber, List<String> formIds) {
        blacklists.put(runMode + "|" + appNumber, new ArrayList<>(formIds));
    }

    public List<String> loadEntityBlacklistByAppNumber(int runMode, String appNumber) {
        return new ArrayList<>(blacklists.getOrDefault(runMode + "|" + appNumber, List.of()));
    }
}
