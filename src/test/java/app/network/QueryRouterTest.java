/*
 * Tests how QueryRouter routes requests and how findFirst behaves. Both stubs record which one was
 * called and return whatever task the answer field holds, so each test sets answer before calling
 * the router. A request whose isLocal is true goes to the primary LocalQuery with the request's
 * key; any other request goes to the fallback together with the task argument. findFirst gives the
 * list's first element, fails with QueryException code 101 when the list is empty or null, and
 * passes any other error on unchanged.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import bolts.Task;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class QueryRouterTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * The one result both stubs return; set before each router call.
     */
    private Task<List<Entity>> answer;

    private final LocalQuery primary = new LocalQuery() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Entity> Task<List<T>> query(String key, QuerySpec.Request<T> request, QueryOptions options) {
            calls.add("primary " + key);
            // The double cast through Task<?> lets one stored Task<List<Entity>> be returned for
            // any T.
            return (Task<List<T>>) (Task<?>) answer;
        }
    };

    private final Query fallback = new SingleResultQuery() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Entity> Task<List<T>> queryList(QuerySpec.Request<T> request, QueryOptions options, Task<Void> task) {
            // Records only whether a task was passed on, not which task it was.
            calls.add("fallback " + (task != null));
            return (Task<List<T>>) (Task<?>) answer;
        }
    };

    private final QueryRouter router = new QueryRouter(primary, fallback);

    /**
     * Every request has the key "pin", so the primary's record proves the key was forwarded.
     */
    private static QuerySpec.Request<Entity> request(final boolean local) {
        return new QuerySpec.Request<Entity>() {
            @Override
            public boolean isLocal() {
                return local;
            }

            @Override
            public String getKey() {
                return "pin";
            }
        };
    }

    @Test
    public void localRequestsGoToPrimaryByKeyAndOthersToFallbackWithTheTask() {
        answer = Task.forResult(Collections.emptyList());
        router.queryList(request(true), null, Task.forResult(null));
        router.queryList(request(false), null, Task.forResult(null));
        assertEquals(List.of("primary pin", "fallback true"), calls);
    }

    @Test
    public void findFirstGivesTheFirstResult() {
        Entity first = new Entity();
        answer = Task.forResult(List.of(first, new Entity()));
        assertSame(first, router.findFirst(request(true), null, null).getResult());
    }

    @Test
    public void findFirstFailsWith101OnNoResultsAndPassesOtherErrorsOn() {
        answer = Task.forResult(Collections.emptyList());
        assertEquals(101, ((QueryException) router.findFirst(request(false), null, null).getError()).code);
        // A null list counts as no results, the same as an empty one.
        answer = Task.forResult(null);
        assertEquals(101, ((QueryException) router.findFirst(request(true), null, null).getError()).code);
        IOException error = new IOException();
        answer = Task.forError(error);
        // The very same exception instance comes back, not a wrapped one.
        assertSame(error, router.findFirst(request(true), null, null).getError());
    }
}
