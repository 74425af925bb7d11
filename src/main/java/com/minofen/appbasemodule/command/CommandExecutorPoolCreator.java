/*
 * Builds a pool whose matchCommandResponseID returns the id unchanged and applies the given thread
 * count, where zero or less keeps a single thread.
 */
package com.minofen.appbasemodule.command;

/**
 * 命令队列创建器
 */
public class CommandExecutorPoolCreator {
    /**
     * 创建命令队列的方法
     * @param threadCount 并发线程数
     */
    public static ICommandExecutorPool createCommandExecutorPool(int threadCount) {
        ICommandExecutorPool ret = new AbstractCommandExecutorPool() {
            @Override
            public int matchCommandResponseID(int cmdId) {
                return cmdId;
            }
        };
        ret.setThreadCount(threadCount);
        return ret;
    }
}
