package app.network;

import bolts.Continuation;
import bolts.Task;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes work through a shared tail. Every read and write of tail happens under lock.
 */
public class SerialTaskChain
{
  public final Lock lock = new ReentrantLock();
  public Task<Void> tail;
  
  // Task that finishes when the current tail finishes, regardless of its outcome
  public final Task<Void> snapshotTail()
  {
    // The lock is reentrant, so enqueue can call this while it already holds the lock.
    this.lock.lock();
    try
    {
      Task<Void> current = this.tail;
      if (current == null) {
        current = Task.forResult(null);
      }
      return current.continueWith(new Continuation<Void, Void>()
      {
        @Override
        public Void then(Task<Void> task)
          throws Exception
        {
          return null;
        }
      });
    }
    finally
    {
      this.lock.unlock();
    }
  }
  
  /**
   * The returned callback hands back the given task itself, reached through previous.continueWithTask.
   */
  public static <T> Continuation<T, Task<T>> continueAfter(final Task<Void> previous)
  {
    return new Continuation<T, Task<T>>()
    {
      @Override
      public Task<T> then(final Task<T> task)
        throws Exception
      {
        return previous.continueWithTask(new Continuation<Void, Task<T>>()
        {
          @Override
          public Task<T> then(Task<Void> ignored)
            throws Exception
          {
            return task;
          }
        });
      }
    };
  }
  
  // Starts the continuation once queued work is done and appends its task to the chain
  public <T> Task<T> enqueue(Continuation<Void, Task<T>> continuation)
  {
    this.lock.lock();
    Task<T> task;
    try
    {
      Task<Void> current = this.tail;
      // An empty chain starts from Task.forResult(null).
      if (current == null) {
        current = Task.forResult(null);
      }
      try
      {
        task = continuation.then(snapshotTail());
      }
      catch (RuntimeException e)
      {
        // Runtime exceptions pass through unchanged and checked ones are wrapped. Either way tail
        // is left as it was.
        throw e;
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
      // The new tail is built from both the previous tail and the new task.
      this.tail = Task.whenAll(Arrays.asList(new Task<?>[] { current, task }));
    }
    finally
    {
      this.lock.unlock();
    }
    return task;
  }
  
  public Lock getLock()
  {
    return this.lock;
  }
}
