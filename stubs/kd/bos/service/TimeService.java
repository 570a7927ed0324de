// Stand-in for the platform's time service: the current instant of this process's clock.
package kd.bos.service;

import java.util.Date;

public class TimeService implements ITimeService {
    /** The current instant. */
    public Date now() {
        return new Date();
    }
}
