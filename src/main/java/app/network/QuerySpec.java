package app.network;

/**
 * Describes a query.
 */
public class QuerySpec
{
  /**
   * A request for results of type T, answered locally by its key or remotely.
   */
  public interface Request<T>
  {
    /**
     * True when answered from local storage under getKey().
     */
    boolean isLocal();
    
    String getKey();
  }
}
