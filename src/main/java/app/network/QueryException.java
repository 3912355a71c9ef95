package app.network;

/**
 * A failed query, with its error code.
 */
public class QueryException
  extends Exception
{
  /**
   * Error code kept apart from the message, for callers to branch on.
   */
  public final int code;
  
  public QueryException(int code, String message)
  {
    super(message);
    this.code = code;
  }
}
