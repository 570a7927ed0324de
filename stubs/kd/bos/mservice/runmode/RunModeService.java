// Stand-in for the platform's run-mode service: the run mode code and the form black lists per run
// mode and app: the mode a caller set (0 by default); no form is black-listed.
package kd.bos.mservice.runmode;

import java.util.ArrayList;
import java.util.List;

public class RunModeService {
    private volatile int runModeCode;

    public int getRunModeCode() {
        return runModeCode;
    }

    public void setRunModeCode(int runModeCode) {
        this.runModeCode = runModeCode;
    }

    public List<String> loadEntityBlacklistByAppNumber(int runMode, String appNumber) {
        return new ArrayList<>();
    }
}
