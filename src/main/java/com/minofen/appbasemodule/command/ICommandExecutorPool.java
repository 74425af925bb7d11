/*
 * Contract for a command queue: its thread count is set, commands are added (each returning an
 * int) or removed, and it is started, stopped, suspended and resumed; it reports INIT, START or
 * STOP state and finished commands.
 */
package com.minofen.appbasemodule.command;

import java.util.List;

/**
 * 命令队列接口，由 CommandExecutorPoolCreator 创建
 */
public interface ICommandExecutorPool {
    enum PoolState {
        INIT,
        START,
        STOP,
    }

    void setThreadCount(int count);

    int addCommand(OperationCommand cmd);

    void removeCommand(OperationCommand cmd);

    void removeAllCommands();

    void start();

    void stop();

    void suspend();

    void resume();

    PoolState getPoolState();

    List<OperationCommand> getCommandList();

    void setExeCompleteCallback(ICommandExeCompleteCallback callback);

    int matchCommandResponseID(int cmdId);
}
