package kd.bos.entity.botp;

import kd.bos.entity.plugin.Plugin;
import kd.sdk.annotation.SdkPublic;

/**
 * Plugin registered on a link set or a conversion rule.
 */
@SdkPublic
public class CRPlugin extends Plugin {
    /**
     * Adds nothing to Plugin; only the type differs.
     */
    private static final long serialVersionUID = -3354179404733512470L;
}
