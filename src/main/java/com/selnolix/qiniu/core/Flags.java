/*
 * Holds three private boolean flags, each set to true on construction.
 */
package com.selnolix.qiniu.core;

/**
 * 标记位,用来控制状态,暂时没用
 */
public class Flags {
	private boolean flagOne;
	private boolean flagTwo;
	private boolean flagThree;

	public Flags() {
		flagOne = true;
		flagTwo = true;
		flagThree = true;
	}
}
