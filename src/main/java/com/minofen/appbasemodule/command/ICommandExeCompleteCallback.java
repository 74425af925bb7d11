/*
 * Callback that a command pool fires with a finished command and its id.
 */
package com.minofen.appbasemodule.command;

/**
 * 命令执行完成回调，在执行命令的线程上调用
 */
public interface ICommandExeCompleteCallback {
    void onCommandExeCompleteCallback(int cmdId, OperationCommand cmd);
}
