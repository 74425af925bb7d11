/*
 * Starts a command pool, queues three echo commands and waits on a latch until the completion
 * callback has fired three times. It then checks that the id:result strings arrived in queue
 * order.
 */
package com.draterio.android.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minofen.appbasemodule.command.CommandExecutorPoolCreator;
import com.minofen.appbasemodule.command.ICommandExecutorPool;
import com.minofen.appbasemodule.command.OperationCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J20 from a caller's own package: its commands run in the pool in order, each handing back its result. */
@RunWith(RobolectricTestRunner.class)
public class CommandCallerTest {
    /**
     * The result is "echo" plus the command's own id, so each result shows which command ran.
     */
    static class EchoCommand extends OperationCommand {
        EchoCommand(int id) {
            super(id);
        }

        @Override
        public void run() {
            setExecutorResult("echo" + getID());
        }
    }

    @Test
    public void aCallersCommandsRunInOrderWithCallbacks() throws Exception {
        // The callback may add from a thread other than the test's; a copy-on-write list lets the
        // test read the results afterwards.
        List<String> results = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        ICommandExecutorPool pool = CommandExecutorPoolCreator.createCommandExecutorPool(1);
        pool.setExeCompleteCallback((id, cmd) -> {
            results.add(id + ":" + cmd.getExecutorResult());
            done.countDown();
        });
        pool.start();
        // addCommand must return id - 1 for each command: 0, then 1, then 2.
        for (int id = 1; id <= 3; id++) assertEquals(id - 1, pool.addCommand(new EchoCommand(id)));
        // Fails the test if fewer than three completions arrive within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("1:echo1", "2:echo2", "3:echo3"), results);
        pool.stop();
    }
}
