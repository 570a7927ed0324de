/*
 * Text field whose only change from TextProp is that the client renders it as a multi-line text
 * area.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/**
 * Multi-line text field.
 */
@SdkPublic
public class TextAreaProp extends TextProp {

    private static final long serialVersionUID = -2546318226735113082L;

    @Override
    public String getClientType() {
        return "textarea";
    }
}
