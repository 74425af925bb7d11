package com.minofen.appbasemodule.appcore;

/**
 * 可序列化到 ZAParcel 的对象
 */
public interface IZAParcel {
    ZAParcel toZAParcelData();

    void recycle();
}
