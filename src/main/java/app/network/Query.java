package app.network;

import bolts.Task;
import java.util.List;

/**
 * Answers a request with its list of results or with its first result.
 */
public interface Query
{
  <T extends Entity> Task<List<T>> queryList(QuerySpec.Request<T> request, QueryOptions options, Task<Void> task);
  
  <T extends Entity> Task<T> findFirst(QuerySpec.Request<T> request, QueryOptions options, Task<Void> task);
}
