package app.network;

import b.f_2;
import b.h_2;
import java.util.List;

/**
 * Subclasses supply only queryList, and findFirst is derived from it.
 */
public abstract class SingleResultQuery
  implements Query
{
  @Override
  public <T extends Entity> h_2<T> findFirst(QuerySpec.Request<T> request, QueryOptions options, h_2<Void> task)
  {
    return queryList(request, options, task).a(new f_2<List<T>, T>()
    {
      @Override
      public T a(h_2<List<T>> resultTask)
        throws Exception
      {
        if (resultTask.f()) {
          throw resultTask.b();
        }
        // A null or empty list becomes QueryException 101. Otherwise only the first element is
        // returned.
        if ((resultTask.c() == null) || (resultTask.c().size() <= 0)) {
          throw new QueryException(101, "no results found for query");
        }
        return resultTask.c().get(0);
      }
    });
  }
}
