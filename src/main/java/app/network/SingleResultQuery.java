/*
 * Derives findFirst from each subclass's queryList by taking the first element of the resulting
 * list, passing list errors on unchanged and turning a null or empty list into a QueryException.
 */
package app.network;

import bolts.Continuation;
import bolts.Task;
import java.util.List;

public abstract class SingleResultQuery
  implements Query
{
  @Override
  public <T extends Entity> Task<T> findFirst(QuerySpec.Request<T> request, QueryOptions options, Task<Void> task)
  {
    return queryList(request, options, task).continueWith(new Continuation<List<T>, T>()
    {
      @Override
      public T then(Task<List<T>> resultTask)
        throws Exception
      {
        if (resultTask.isFaulted()) {
          throw resultTask.getError();
        }
        if ((resultTask.getResult() == null) || (resultTask.getResult().size() <= 0)) {
          // Code 101 marks a query that returned no results.
          throw new QueryException(101, "no results found for query");
        }
        return resultTask.getResult().get(0);
      }
    });
  }
}
