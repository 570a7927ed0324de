package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Text field holding personal data, which lists and exports show desensitized.
 */
@SdkPublic
public class PrivacyProp extends TextProp {

    /**
     * Fixed UID keeps serialized instances readable as the class changes.
     */
    private static final long serialVersionUID = -6079012385502417164L;
}
