/*
 * Routes list queries by request: those flagged local go to the primary LocalQuery by key, all
 * others to the fallback Query; the inherited findFirst builds on this choice.
 */
package app.network;

import bolts.Task;
import java.util.List;

public class QueryRouter
  extends SingleResultQuery
{
  public final Query fallback;
  public final LocalQuery primary;
  
  public QueryRouter(LocalQuery primary, Query fallback)
  {
    this.primary = primary;
    this.fallback = fallback;
  }
  
  @Override
  public <T extends Entity> Task<List<T>> queryList(QuerySpec.Request<T> request, QueryOptions options, Task<Void> task)
  {
    if (request.isLocal()) {
      return this.primary.query(request.getKey(), request, options);
    }
    return this.fallback.queryList(request, options, task);
  }
}
