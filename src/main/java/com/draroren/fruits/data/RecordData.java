/*
 * Five weekly score values, each starting at zero rather than null.
 */
package com.draroren.fruits.data;

public class RecordData {
	public Long Week1 = 0L;
	public Long Week2 = 0L;
	public Long Week3 = 0L;
	public Long Week4 = 0L;
	public Long Week5 = 0L;
}
