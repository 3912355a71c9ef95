/*
 * Tests ObserverList's call order and removal. Listeners run in the order they were added, and a
 * listener added twice runs twice. Removing a listener drops one copy, and a listener may remove
 * itself during a notification without stopping the others. Each test records calls in the shared
 * heard list.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ObserverListTest {

    private final ObserverList<String> observers = new ObserverList<>();
    private final List<String> heard = new ArrayList<>();

    /**
     * Records "name:value" so the expected list shows both which listener ran and what it got.
     */
    private Listener<String, QueryException> named(final String name) {
        return (value, error) -> heard.add(name + ":" + value);
    }

    @Test
    public void listenersRunInOrderAddedOncePerCopyAndRemoveDropsOneCopy() {
        Listener<String, QueryException> a = named("a");
        observers.addListener(a);
        observers.addListener(named("b"));
        observers.addListener(a);
        observers.notifyListeners("1", null);
        // Only one copy of a goes. The expected second round, b:2 then a:2, shows that the earlier
        // copy was the one removed.
        observers.removeListener(a);
        observers.notifyListeners("2", null);
        assertEquals(List.of("a:1", "b:1", "a:1", "b:2", "a:2"), heard);
    }

    @Test
    public void aListenerMayRemoveItselfWhileNotifiedAndTheRestStillRun() {
        observers.addListener(new Listener<String, QueryException>() {
            @Override
            public void onEvent(String value, QueryException error) {
                heard.add("once:" + value);
                // Removes itself while being notified; b still gets "1", and the second notify
                // reaches only b.
                observers.removeListener(this);
            }
        });
        observers.addListener(named("b"));
        observers.notifyListeners("1", null);
        observers.notifyListeners("2", null);
        assertEquals(List.of("once:1", "b:1", "b:2"), heard);
    }
}
