// Stand-in for the platform's upgrade result: what an upgrade step reports; the default base data
// service returns an empty one.
package kd.bos.service.upgrade;

import java.io.Serializable;

public class UpgradeResult implements Serializable {
    private static final long serialVersionUID = 1L;
}
