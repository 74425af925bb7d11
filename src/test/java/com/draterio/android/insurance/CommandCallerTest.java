package com.draterio.android.insurance;

import static org.junit.Assert.assertEquals;

import com.minofen.appbasemodule.command.CommandExecutorPoolCreator;
import com.minofen.appbasemodule.command.ICommandExecutorPool;
import com.minofen.appbasemodule.command.OperationCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J20 from a caller's own package: its command runs in the pool and hands back its result. */
@RunWith(RobolectricTestRunner.class)
public class CommandCallerTest {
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
    public void aCallersCommandRunsInThePool() throws Exception {
        ArrayBlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        ICommandExecutorPool pool = CommandExecutorPoolCreator.createCommandExecutorPool(1);
        pool.setExeCompleteCallback((id, cmd) -> results.add(id + ":" + cmd.getExecutorResult()));
        pool.start();
        pool.addCommand(new EchoCommand(4));
        assertEquals("4:echo4", results.poll(5, TimeUnit.SECONDS));
        pool.stop();
    }
}
