/*
 * Checks how a one-thread command pool handles suspend, resume and stop while a command is
 * running. LogCommand logs each run. Command 1 blocks on the gate latch, so a test can act on the
 * pool mid-run, and the started latch tells the test a run has begun. The completion callback logs
 * "done" plus the id and counts down the test's own latch. idle() waits for the pool's thread to
 * empty its queue before the log is compared.
 */
package com.minofen.appbasemodule.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J20: the command pool suspends, resumes and stops commands (CommandCallerTest: it runs them). */
@RunWith(RobolectricTestRunner.class)
public class CommandExecutorPoolTest {
    /**
     * Written on the pool thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch gate = new CountDownLatch(1);

    /** Logs its run; command 1 waits at the gate. */
    class LogCommand extends OperationCommand {
        LogCommand(int id) {
            super(id);
        }

        @Override
        public void run() {
            // The first command to run opens this latch; later counts have no effect.
            started.countDown();
            if (getID() == 1) {
                try {
                    // Blocks for at most five seconds. A timeout or interrupt still lets the run
                    // be logged.
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            log.add("run" + getID());
        }
    }

    private ICommandExecutorPool pool(CountDownLatch done) {
        // One thread runs commands one at a time in the order added.
        ICommandExecutorPool pool = CommandExecutorPoolCreator.createCommandExecutorPool(1);
        // Adding before start() returns -1, and command 9 never shows up in any log.
        assertEquals(-1, pool.addCommand(new LogCommand(9)));
        pool.setExeCompleteCallback((id, cmd) -> {
            log.add("done" + id);
            done.countDown();
        });
        pool.start();
        return pool;
    }

    /** Waits until the pool's one thread has run every task queued so far. */
    private static void idle(ICommandExecutorPool pool) throws Exception {
        ((AbstractCommandExecutorPool) pool).threadPool.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void suspendHoldsCommandsUntilResume() throws Exception {
        CountDownLatch done = new CountDownLatch(3);
        ICommandExecutorPool pool = pool(done);
        pool.addCommand(new LogCommand(1));
        pool.addCommand(new LogCommand(2));
        // Command 1 is now inside run() and blocked on the gate.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.suspend();
        gate.countDown();
        idle(pool);
        // Command 1 finishes and reports done, but command 2 is held. Both commands stay on the
        // pool's list.
        assertEquals(Arrays.asList("run1", "done1"), log);
        assertEquals(2, pool.getCommandList().size());
        // the command suspended while running runs once more
        pool.resume();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("run1", "done1", "run1", "done1", "run2", "done2"), log);
        pool.stop();
    }

    @Test
    public void resumeBeforeTheTasksReturnRunsEachCommandOnce() throws Exception {
        ICommandExecutorPool pool = pool(new CountDownLatch(1));
        pool.addCommand(new LogCommand(1));
        pool.addCommand(new LogCommand(2));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // command 1 is running, command 2 queued
        pool.suspend();
        pool.resume();
        gate.countDown();
        idle(pool);
        assertEquals(Arrays.asList("run1", "done1", "run2", "done2"), log);
        pool.stop();
    }

    @Test
    public void stopCancelsQueuedCommands() throws Exception {
        ICommandExecutorPool pool = pool(new CountDownLatch(1));
        pool.addCommand(new LogCommand(1));
        pool.addCommand(new LogCommand(2));
        pool.addCommand(new LogCommand(3));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Stop while command 1 runs: it completes and reports done, and commands 2 and 3 never
        // run.
        pool.stop();
        gate.countDown();
        // The executor thread must actually end within five seconds.
        assertTrue(((AbstractCommandExecutorPool) pool).threadPool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("run1", "done1"), log);
        assertEquals(ICommandExecutorPool.PoolState.STOP, pool.getPoolState());
        assertEquals(Collections.emptyList(), pool.getCommandList());
    }
}
