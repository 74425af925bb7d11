/*
 * Wraps a pooled android.os.Parcel obtained at construction; writes append in call order, and
 * recycle returns it to the pool, ending its use.
 */
package com.minofen.appbasemodule.appcore;

import android.os.Parcel;

/**
 * 对 android.os.Parcel 的包装
 */
public class ZAParcel {
    private final Parcel parcel = Parcel.obtain();

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public void writeStringArray(String[] value) {
        parcel.writeStringArray(value);
    }

    public void recycle() {
        parcel.recycle();
    }
}
