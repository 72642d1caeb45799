/*
 * Mutable int holder whose value can be read and replaced, starting at zero by default.
 */
package com.sylerex.opengles;

public class BglInt {
    public int mValue = 0;

    public BglInt() {
    }

    public BglInt(int val) {
        setValue(val);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int val) {
        mValue = val;
    }
}
