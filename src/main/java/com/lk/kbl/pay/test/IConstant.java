/*
 * Four shared integer constants, numbered 1 to 4, for implementing classes.
 */
package com.lk.kbl.pay.test;

public interface IConstant {

    static final int CERTIFICATION = 1;
    static final int CERTIFICATION_FLAG = 2;
    static final int TERMINAL_BIND = 3;
    static final int TERMINAL_BIND_FLAG = 4;
}
