// Stand-in for the platform's time service interface handed to the filter builders.
package kd.bos.service;

import java.util.Date;

public interface ITimeService {
    /** The current instant. */
    Date now();
}
