/*
 * Enum of six options whose values are the single bits 1, 2, 4, 8, 16 and 32, read back through
 * getOption.
 */
package com.meltevo.svs.enums;

public enum PKCS7Opts {
	opt1(1), opt2(
		2), opt4(4), opt8(8), opt16(16), opt32(32);

	private int	option;

	private PKCS7Opts(int option) {
		this.option = option;
	}

	public int getOption() {
		return option;
	}
}
