package app.network;

import bolts.Task;
import java.util.List;

/**
 * Answers a request from what is stored locally under a key.
 */
public interface LocalQuery
{
  <T extends Entity> Task<List<T>> query(String key, QuerySpec.Request<T> request, QueryOptions options);
}
