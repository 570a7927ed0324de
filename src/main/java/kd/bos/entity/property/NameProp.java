package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * The multi-language name field of base data.
 */
@SdkPublic
public class NameProp extends MuliLangTextProp {

    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2905196582160874416L;
}
