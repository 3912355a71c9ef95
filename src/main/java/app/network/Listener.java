package app.network;

/**
 * Receives a value or an error.
 */
public interface Listener<T, E>
{
  /**
   * One call carries both outcomes; check which argument is set.
   */
  void onEvent(T value, E error);
}
