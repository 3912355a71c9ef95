/*
 * Ties the three wheel views of one picker layout into a cascade: a choice on wheel one refills
 * wheels two and three, a choice on wheel two refills wheel three, and each choice is then passed
 * to a single listener. The nested lists are kept so children can be looked up again from the
 * current indexes. The remaining setters apply one style to all three wheels.
 */
package app.ui.picker.view;

import android.graphics.Typeface;
import android.view.View;

import app.res.ViewIds;

import com.fenvirex.Pickerview.lib.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * The three wheels (options1 to options3) of an options picker. The lists of the second and third
 * wheel follow the items selected on the wheels before them; a level without data is hidden.
 */
public class WheelOptions<T> {
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    /**
     * Children of each first-level item, indexed by wheel one's position; null hides wheel two.
     */
    private List<List<T>> items2;
    /**
     * Grandchildren indexed by wheel one, then by wheel two; null hides wheel three.
     */
    private List<List<List<T>>> items3;
    /**
     * Three nulls until setLabels runs, so setShowLabels before it shows no labels.
     */
    private String[] labels = new String[3];
    private WheelView.OnItemSelectedListener itemSelectedListener;

    public WheelOptions(View view, boolean cyclic) {
        wheel1 = (WheelView) view.findViewById(ViewIds.options1);
        wheel2 = (WheelView) view.findViewById(ViewIds.options2);
        wheel3 = (WheelView) view.findViewById(ViewIds.options3);
        // Relinks before reporting, so the listener already sees the refilled lower wheels.
        wheel1.setOnItemSelectedListener(index -> {
            linkSecond();
            report(index);
        });
        wheel2.setOnItemSelectedListener(index -> {
            linkThird();
            report(index);
        });
        wheel3.setOnItemSelectedListener(this::report);
        for (WheelView wheel : wheels()) {
            wheel.setCyclic(cyclic);
        }
    }

    private WheelView[] wheels() {
        return new WheelView[]{wheel1, wheel2, wheel3};
    }

    /**
     * Passes only the index, so a listener cannot tell which wheel moved.
     */
    private void report(int index) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(index);
        }
    }

    /**
     * Told the index each time any of the wheels comes to rest.
     */
    public void setItemSelectedListener(WheelView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setItems(List<T> items1, List<List<T>> items2, List<List<List<T>>> items3) {
        this.items2 = items2;
        this.items3 = items3;
        wheel1.setItems(items1);
        // A null level is hidden but still given an empty list by linkSecond.
        wheel2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        linkSecond();
    }

    private static <E> List<E> childAt(List<List<E>> lists, int index) {
        // A null or too short list gives an empty list, e.g. items2 [[a, b], [c]] with wheel one
        // at 2 yields [] instead of an exception.
        return lists != null && index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
    }

    /**
     * Gives the second wheel the children of the first wheel's item, then the third its children.
     */
    private void linkSecond() {
        wheel2.setItems(childAt(items2, wheel1.getCurrentItem()));
        linkThird();
    }

    private void linkThird() {
        // Looks up wheel one's entry, then wheel two's index in it, e.g. items3 [[[x], [y, z]]]
        // with the wheels at 0 and 1 gives [y, z].
        wheel3.setItems(childAt(childAt(items3, wheel1.getCurrentItem()), wheel2.getCurrentItem()));
    }

    /**
     * An index past the end of its level's list selects the last item.
     */
    public void setSelectedItems(int option1, int option2, int option3) {
        wheel1.setCurrentItem(option1);
        // Relinking between the steps gives wheel two the list for option1 before option2 is
        // applied to it, and likewise for wheel three.
        linkSecond();
        wheel2.setCurrentItem(option2);
        linkThird();
        wheel3.setCurrentItem(option3);
    }

    public int[] getSelectedItems() {
        return new int[]{wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem()};
    }

    /**
     * In sp.
     */
    public void setItemTextSize(int size) {
        for (WheelView wheel : wheels()) {
            wheel.setTextSize(size);
        }
    }

    /**
     * Only stores the labels: setShowLabels puts them on the wheels.
     */
    public void setLabels(String label1, String label2, String label3) {
        labels = new String[]{label1, label2, label3};
    }

    public void setShowLabels(boolean show1, boolean show2, boolean show3) {
        boolean[] show = {show1, show2, show3};
        for (int i = 0; i < 3; i++) {
            // An unshown label is passed as null.
            wheels()[i].setLabel(show[i] ? labels[i] : null);
        }
    }

    public void setCenterLabel(Boolean centerLabel) {
        for (WheelView wheel : wheels()) {
            wheel.setCenterLabel(centerLabel);
        }
    }

    public void setTypeface(Typeface typeface) {
        for (WheelView wheel : wheels()) {
            wheel.setTypeface(typeface);
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels()) {
            wheel.setDividerColor(color);
        }
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : wheels()) {
            wheel.setLineSpacingMultiplier(multiplier);
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : wheels()) {
            wheel.setTextColorCenter(color);
        }
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : wheels()) {
            wheel.setTextColorOut(color);
        }
    }
}
