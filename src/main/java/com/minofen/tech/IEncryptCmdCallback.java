package com.minofen.tech;

/**
 * CodeGuard.sendZACommand 的结果回调，在 CodeGuard 的工作线程上调用
 */
public interface IEncryptCmdCallback {
    void encryptCmdCallback(String id, String result);
}
