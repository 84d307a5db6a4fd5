/*
 * Data holder pairing an int shake number with a win flag.
 */
package com.zentenia.app.model;

public class ShakeModel {
	private int  returnShakeNumber;
	private boolean isWin;

}
