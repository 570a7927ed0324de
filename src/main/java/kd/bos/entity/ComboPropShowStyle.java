/*
 * Two display styles for a combo property, each with a fixed integer code.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ComboPropShowStyle {
	Title(0),
	Img(1);
	int value;
	ComboPropShowStyle(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
