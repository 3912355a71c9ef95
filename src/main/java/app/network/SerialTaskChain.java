package app.network;

import b.f_2;
import b.h_2;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serializes work through a shared tail. Every read and write of tail happens under lock.
 */
public class SerialTaskChain
{
  public final Lock lock = new ReentrantLock();
  public h_2<Void> tail;
  
  // Task that finishes when the current tail finishes, regardless of its outcome
  public final h_2<Void> snapshotTail()
  {
    // The lock is reentrant, so enqueue can call this while it already holds the lock.
    this.lock.lock();
    try
    {
      h_2<Void> current = this.tail;
      if (current == null) {
        current = h_2.b(null);
      }
      return current.a(new f_2<Void, Void>()
      {
        @Override
        public Void a(h_2<Void> task)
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
   * The returned callback hands back the given task itself, reached through previous.b.
   */
  public static <T> f_2<T, h_2<T>> continueAfter(final h_2<Void> previous)
  {
    return new f_2<T, h_2<T>>()
    {
      @Override
      public h_2<T> a(final h_2<T> task)
        throws Exception
      {
        return previous.b(new f_2<Void, h_2<T>>()
        {
          @Override
          public h_2<T> a(h_2<Void> ignored)
            throws Exception
          {
            return task;
          }
        });
      }
    };
  }
  
  // Starts the continuation once queued work is done and appends its task to the chain
  public <T> h_2<T> enqueue(f_2<Void, h_2<T>> continuation)
  {
    this.lock.lock();
    h_2<T> task;
    try
    {
      h_2<Void> current = this.tail;
      // An empty chain starts from h_2.b(null).
      if (current == null) {
        current = h_2.b(null);
      }
      try
      {
        task = continuation.a(snapshotTail());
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
      this.tail = h_2.a(Arrays.asList(new h_2<?>[] { current, task }));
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
