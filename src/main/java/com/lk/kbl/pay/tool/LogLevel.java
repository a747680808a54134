/*
 * Two log levels: full output or none.
 */
package com.lk.kbl.pay.tool;

public enum LogLevel {
	FULL,NONE;
}
