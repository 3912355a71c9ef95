/*
 * Checks that taps in a child row's grid toggle options of the group the row currently shows, even
 * after getChildView reuses that row for another group.
 */
package ui.expandablelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectableExpandableAdapterTest {

    @Test
    public void tapsToggleOptionsOfTheRowsGroupEvenInARecycledRow() throws Exception {
        JSONArray groups = new JSONArray("[{label:'家庭',children:[{label:'父亲',value:'1'},{label:'母亲',value:'2'}]},"
                + "{label:'工作',children:[{label:'无业',value:'3'}]}]");
        SelectableExpandableAdapter adapter = new SelectableExpandableAdapter(RuntimeEnvironment.getApplication(), groups);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getChildView(0, 0, true, null, parent);
        GridView grid = row.findViewById(R.id.GridView);
        grid.performItemClick(null, 0, 0);
        // 母亲 is tapped twice, so it is toggled on and then off again; only 父亲 stays selected in
        // group 0.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1);
        // Passing row as the view to reuse must return that same view, now bound to group 1.
        assertSame(row, adapter.getChildView(1, 0, true, row, parent));
        // On the same grid, position 0 now means group 1's 无业, not 父亲.
        grid.performItemClick(null, 0, 0);
        assertEquals("父亲,无业", adapter.getSelectedLabels());
        // The expected values end with a comma and the labels don't, so the two getters join their
        // items differently.
        assertEquals("1,3,", adapter.getSelectedValues());
    }
}
