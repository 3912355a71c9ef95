/*
 * Keeps an ordered list of listeners and hands a value plus an optional QueryException to each of
 * them in the order they were added.
 */
package app.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ObserverList<T>
{
  public final List<Listener<T, QueryException>> listeners = new LinkedList<>();
  
  public void addListener(Listener<T, QueryException> listener)
  {
    this.listeners.add(listener);
  }
  
  public void removeListener(Listener<T, QueryException> listener)
  {
    // Removes only the first matching entry, as List.remove does, so a listener added twice stays
    // subscribed once.
    this.listeners.remove(listener);
  }
  
  public void notifyListeners(T value, QueryException error)
  {
    // Iterate over a copy so listeners may unsubscribe while being notified
    Iterator<Listener<T, QueryException>> iterator = new ArrayList<>(this.listeners).iterator();
    while (iterator.hasNext()) {
      iterator.next().onEvent(value, error);
    }
  }
}
