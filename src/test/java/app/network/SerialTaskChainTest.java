/*
 * Tests SerialTaskChain, which runs enqueued work one after another. Each enqueue hands the work a
 * task to await and returns the task the work builds. Later work starts only after the earlier
 * task has completed, whether it succeeded or failed, and a failure stays on its own task.
 * continueAfter makes a continuation wait for another task, then hand back the original task with
 * its error. An exception thrown while building the work reaches the caller and leaves the chain's
 * tail unchanged.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bolts.Task;
import bolts.TaskCompletionSource;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SerialTaskChainTest {

    private final SerialTaskChain chain = new SerialTaskChain();
    private final List<String> ran = new ArrayList<>();

    /**
     * Waits on the task it is given and records its name, adding " saw error" if that task
     * faulted; continueWith lets it run after a failure too.
     */
    private Task<Void> enqueueRecording(final String name) {
        return chain.enqueue(toAwait -> toAwait.continueWith(t -> {
            ran.add(name + (t.isFaulted() ? " saw error" : ""));
            return null;
        }));
    }

    @Test
    public void queuedWorkStartsInOrderOnceTheTasksBeforeItFinish() {
        TaskCompletionSource<Void> first = new TaskCompletionSource<>();
        chain.enqueue(toAwait -> first.getTask());
        enqueueRecording("second");
        enqueueRecording("third");
        // Nothing later runs while first's source is still open.
        assertTrue(ran.isEmpty());
        // Completing first runs second and then third on this thread before setResult returns, so
        // the list can be checked straight away.
        first.setResult(null);
        assertEquals(List.of("second", "third"), ran);
    }

    @Test
    public void aFailedTaskDoesNotHoldUpOrFailTheNext() {
        Task<Void> failed = chain.enqueue(toAwait -> Task.forError(new IOException("x")));
        Task<Void> next = enqueueRecording("next");
        assertTrue(failed.isFaulted());
        // It records plain "next": the task handed to the next work is not faulted, even though
        // the work before it failed.
        assertEquals(List.of("next"), ran);
        assertFalse(next.isFaulted());
    }

    @Test
    public void continueAfterWaitsForPreviousThenHandsBackTheTaskAndItsError() {
        TaskCompletionSource<Void> previous = new TaskCompletionSource<>();
        Exception error = new IOException("x");
        // The error task is already done, yet the result stays pending until previous completes.
        Task<String> result = Task.<String>forError(error).continueWithTask(SerialTaskChain.continueAfter(previous.getTask()));
        assertFalse(result.isCompleted());
        previous.setResult(null);
        assertSame(error, result.getError());
    }

    @Test
    public void exceptionsFromTheContinuationReachTheCallerAndLeaveTheTail() {
        enqueueRecording("first");
        // The tail after one good enqueue; it must still be the tail after both failures.
        Task<Void> tail = chain.tail;
        IllegalStateException runtime = new IllegalStateException();
        try {
            chain.enqueue(toAwait -> { throw runtime; });
            fail();
        } catch (IllegalStateException e) {
            assertSame(runtime, e);
        }
        IOException checked = new IOException();
        try {
            // A checked exception comes back wrapped in a RuntimeException, with it as the cause.
            chain.enqueue(toAwait -> { throw checked; });
            fail();
        } catch (RuntimeException e) {
            assertSame(checked, e.getCause());
        }
        assertSame(tail, chain.tail);
    }
}
