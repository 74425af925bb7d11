/*
 * Runs OperationCommand objects on a fixed-size thread pool and keeps each accepted command in a
 * shared list until its task finishes or it is cancelled. Commands can be added only after
 * start(), and each add returns a rising index and submits one PoolRunnable. Cancel, suspend and
 * resume only change a command's state under the cmdList lock. The runnable reads that state
 * before running and decides afterwards whether the command stays listed. taskCmds records which
 * commands already have a task, so resume does not submit a second one.
 */
package com.minofen.appbasemodule.command;

import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令队列
 */
public abstract class AbstractCommandExecutorPool implements ICommandExecutorPool {
    /**
     * Read only by start() when it builds the executor, so a change made after start has no
     * effect.
     */
    int threadCount = 1;

    /**
     * Synchronized on the pool so concurrent adds get distinct indexes; the first command gets 0,
     * the next 1, and so on.
     */
    private synchronized int makeCommandIndex() {
        return commandIndex++;
    }

    int commandIndex = 0;

    /**
     * The monitor of this list also guards taskCmds and every state check and change made by the
     * pool and its runnables.
     */
    List<OperationCommand> cmdList = new ArrayList<>();

    /**
     * Commands whose task is queued or running; guarded by the cmdList lock.
     */
    Set<OperationCommand> taskCmds = new HashSet<>();

    ExecutorService threadPool;

    /**
     * INIT until start(), START while accepting commands, and STOP after stop().
     */
    PoolState state = PoolState.INIT;

    @Override
    public void setThreadCount(int count) {
        if (state != PoolState.INIT) {
            return;
        }
        // Zero or negative counts are ignored and the previous value is kept, so setThreadCount(0)
        // leaves the default of 1.
        if (count <= 0) {
            return;
        }
        threadCount = count;
    }

    @Override
    public int addCommand(final OperationCommand cmd) {
        // Rejected calls return -1 before an index is taken, so indexes are handed out only to
        // accepted commands.
        if (state != PoolState.START) {
            ZALog.d("just only can add a command in start state");
            return -1;
        }
        if (cmd == null) {
            return -1;
        }
        final int cmdIndex = makeCommandIndex();
        synchronized (cmdList) {
            cmdList.add(cmd);
            // Both collections are updated under the lock before the task is submitted, so the
            // runnable, which takes the same lock, finds the command listed.
            taskCmds.add(cmd);
            ZALog.d("add command, cmd list size = " + cmdList.size());
        }
        threadPool.execute(new PoolRunnable(cmd));
        return cmdIndex;
    }

    @Override
    public void removeCommand(OperationCommand cmd) {
        if (state != PoolState.START) {
            ZALog.d("just only can remove a command in start state");
            return;
        }
        if (cmd == null) {
            return;
        }
        synchronized (cmdList) {
            // Only marks the command; its queued task removes it from both collections instead of
            // running it.
            cmd.setState(OperationCommand.CommandState.CANCEL);
        }
    }

    @Override
    public void removeAllCommands() {
        if (state != PoolState.START) {
            ZALog.d("just only can remove all commands in start state");
            return;
        }
        synchronized (cmdList) {
            // Queued tasks of these commands still run later, see CANCEL and clear their taskCmds
            // entries.
            for (OperationCommand cmd: cmdList) {
                cmd.setState(OperationCommand.CommandState.CANCEL);
            }
            cmdList.clear();
        }
    }

    @Override
    public void start() {
        if (state == PoolState.START) {
            return;
        }
        state = PoolState.START;
        threadPool = Executors.newFixedThreadPool(threadCount);
    }

    @Override
    public void stop() {
        // Must come before the state change, because removeAllCommands acts only in START.
        removeAllCommands();
        state = PoolState.STOP;
        if (threadPool != null) {
            // shutdown() lets tasks already queued run, and they find their commands cancelled.
            threadPool.shutdown();
        }
    }

    @Override
    public void suspend() {
        synchronized (cmdList) {
            for (OperationCommand cmd : cmdList) {
                // A suspended command that is still queued is skipped but stays listed, and one
                // that is running stays listed after it returns.
                if (cmd.getState() == OperationCommand.CommandState.NORMAL) {
                    cmd.setState(OperationCommand.CommandState.SUSPEND);
                }
            }
        }
    }

    /**
     * Each suspended command is submitted again as a new task once its earlier task has returned;
     * one still queued or running sees NORMAL again and runs the command itself.
     */
    @Override
    public void resume() {
        synchronized (cmdList) {
            for (OperationCommand cmd : cmdList) {
                if (cmd.getState() == OperationCommand.CommandState.SUSPEND) {
                    cmd.setState(OperationCommand.CommandState.NORMAL);
                    if (taskCmds.add(cmd)) {
                        threadPool.execute(new PoolRunnable(cmd));
                    }
                }
            }
        }
    }

    @Override
    public PoolState getPoolState() {
        return state;
    }

    @Override
    public List<OperationCommand> getCommandList() {
        // Returns the live list that pool threads change, not a copy.
        return cmdList;
    }

    ICommandExeCompleteCallback commandCompleteCallback;
    @Override
    public void setExeCompleteCallback(ICommandExeCompleteCallback callback) {
        commandCompleteCallback = callback;
    }

    class PoolRunnable implements Runnable {
        OperationCommand cmd;
        PoolRunnable(OperationCommand cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            synchronized (cmdList) {
                if (cmd.getState() == OperationCommand.CommandState.CANCEL) {
                    cmdList.remove(cmd);
                    taskCmds.remove(cmd);
                    return;
                }
                // SUSPEND or any other non-NORMAL state frees the task slot but keeps the command
                // listed, so resume can submit it again.
                if (cmd.getState() != OperationCommand.CommandState.NORMAL) {
                    taskCmds.remove(cmd);
                    return;
                }
            }
            // Runs outside the lock so other commands can be added, cancelled or suspended
            // meanwhile.
            cmd.run();
            if (null != commandCompleteCallback) {
                // Holding the callback's monitor delivers completions from different threads one
                // at a time.
                synchronized (commandCompleteCallback) {
                    commandCompleteCallback.onCommandExeCompleteCallback(cmd.getID(), cmd);
                }
            }
            synchronized (cmdList) {
                taskCmds.remove(cmd);
                // A command suspended while running is kept once for resume. Otherwise a command
                // keeps itself listed by setting keepAliveOnce, and resetting the flag means its
                // next completion removes it.
                if (cmd.getState() == OperationCommand.CommandState.SUSPEND) {
                    cmd.setKeepAliveOnce(true);
                }
                if (!cmd.isKeepAliveOnce()) {
                    cmdList.remove(cmd);
                } else {
                    cmd.setKeepAliveOnce(false);
                }
            }
        }
    }
}
