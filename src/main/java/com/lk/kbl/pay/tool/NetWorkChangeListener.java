/*
 * Empty class with no fields or methods.
 */
package com.lk.kbl.pay.tool;

public class NetWorkChangeListener {
}
