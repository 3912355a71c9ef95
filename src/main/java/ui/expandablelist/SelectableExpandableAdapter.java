/*
 * Shows a JSON array of groups as an expandable list and lets the user toggle any number of
 * children in each group. The constructor writes a false "isXuanZe" flag into every child object,
 * and the grid click handler flips that flag, so the JSON objects themselves hold the selection
 * state. Each group expands into a single child row holding a grid, which ChildGridAdapter fills
 * with that group's children. getSelectedLabels and getSelectedValues walk every group to read the
 * flags back out.
 */
package ui.expandablelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.fenvirex.MyBase.MyGridView;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可多选的ExpandableListAdapter
 *
 */
public class SelectableExpandableAdapter implements ExpandableListAdapter {

    public Context context;
    //待显示数据
    public JSONArray groups = new JSONArray();

    //构造器
    public SelectableExpandableAdapter(Context context, JSONArray groups) {
        // Group headers are inflated from this context, while child rows and grid cells use their
        // parent's context.
        this.context = context;
        //先把每个选项的选中状态全部设为 false
        try {
            // Every element must be an object with a "children" array, or
            // optJSONObject/optJSONArray return null and this loop throws a NullPointerException.
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                JSONArray child = group.optJSONArray("children");
                for (int m=0;m<child.length();m++){
                    // The caller's child objects are changed in place, so any other holder of the
                    // same array sees the flags too.
                    child.optJSONObject(m).put("isXuanZe", false);
                }
            }
            // Assigned only after every child is flagged, so if a JSONException escapes the loop,
            // groups stays the empty array and the adapter shows no groups.
            this.groups = groups;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取已选的label
     */
    public String getSelectedLabels() {
        String str = "";
        // Labels of flagged children are joined in group order, then child order, each followed by
        // a comma.
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray child = group.optJSONArray("children");
            for (int m=0;m<child.length();m++){
                if (child.optJSONObject(m).optBoolean("isXuanZe")) {
                    str += child.optJSONObject(m).optString("label") + ",";
                }
            }
        }
        if (str.isEmpty()) {
            return str;
        }
        // Drops the trailing comma: selecting "A" and "B" builds "A,B," and returns "A,B". With
        // nothing selected, the empty string is returned before this point.
        return str.substring(0,str.length()-1);
    }

    /**
     * 获取已选的value
     */
    public String getSelectedValues() {
        // Walks the groups and children in the same order as getSelectedLabels, appending each
        // flagged child's "value" followed by a comma.
        String str = "";
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray child = group.optJSONArray("children");
            for (int m=0;m<child.length();m++){
                if (child.optJSONObject(m).optBoolean("isXuanZe")) {
                    str += child.optJSONObject(m).optString("value") + ",";
                }
            }
        }
        return str.toString();
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getGroupCount() {
        return groups.length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child row, a grid of all its children, so childPosition here
        // is always 0 and not a child index.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            return groups.getJSONObject(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Takes a real child index, as used by the grid click handler, not the expandable list's
        // childPosition.
        return groups.optJSONObject(groupPosition).optJSONArray("children").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they stay stable only while the array is not reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        GroupHeaderHolder holder = null;
        if (view == null) {
            // A recycled row already carries its holder as a tag, so inflating and findViewById
            // run only for new rows.
            view = LayoutInflater.from(context).inflate(R.layout.myexpandablelist_group, null, false);
            holder = new GroupHeaderHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupHeaderHolder) view.getTag();
        }
        // Relies on getGroup returning a JSONObject; a bad index makes it null and the following
        // setText call throws.
        JSONObject group = (JSONObject) getGroup(groupPosition);
        GroupHeaderHolder.getLabelView(holder).setText(group.optString("label"));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        GroupGridHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myexpandablelist_child, null, false);
            holder = new GroupGridHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupGridHolder) view.getTag();
        }
        // A fresh ChildGridAdapter is bound on every call, so a recycled row always shows the
        // group it is now drawn for.
        GroupGridHolder.getGridView(holder).setAdapter(new ChildGridAdapter(groupPosition));
        GroupGridHolder.getGridView(holder).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The group is read from the grid's current adapter rather than from
                // groupPosition, so a recycled row's listener targets the group it shows now. For
                // example, a tap on the third cell in group 1 toggles children[2] of groups[1].
                ChildGridAdapter adapter = (ChildGridAdapter) adapterView.getAdapter();
                int group = adapter.groupIndex;
                Log.e("你按下了选项", "组：" + group + "\t行:" + i);

                try {
                    JSONObject group2 = (JSONObject) getChild(group, i);
                    // Toggles the flag: true becomes false, and false or missing becomes true.
                    if (group2.optBoolean("isXuanZe")) {
                        group2.put("isXuanZe", false);
                    } else {
                        group2.put("isXuanZe", true);
                    }
                    // Redraws only this grid so the tapped cell switches its colour and
                    // background; the outer expandable list is not refreshed.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }


    /*----------------------------------------------------------------------
	 * 组头的ViewHolder
	 *----------------------------------------------------------------------
	 */
    public class GroupHeaderHolder {

        /**
         * Text view for the group's "label".
         */
        public TextView labelView;

        public GroupHeaderHolder(View view) {
            this.labelView = (TextView) view.findViewById(R.id.nameTextView);
        }

        public static TextView getLabelView(GroupHeaderHolder holder) {
            return holder.labelView;
        }

    }

    /*----------------------------------------------------------------------
	 * 展开后，选项的GridView的ViewHolder
	 *---------------------------------------------------------------------
	 */
    public class GroupGridHolder {

        public MyGridView gridView;

        public GroupGridHolder(View view) {
            this.gridView = (MyGridView) view.findViewById(R.id.GridView);
        }

        public static MyGridView getGridView(GroupGridHolder holder) {
            return holder.gridView;
        }

    }


    /**
     * 展开后，选项的GridView的Adapter
     */
    public class ChildGridAdapter extends BaseAdapter {

        /**
         * Index into groups of the group whose children this grid shows; the click handler reads
         * it to find the tapped child.
         */
        public int groupIndex;


        public ChildGridAdapter(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            try {
                // Uses the strict getters, so a missing group or "children" array is logged and
                // gives an empty grid instead of an exception.
                return getGroups(SelectableExpandableAdapter.this).getJSONObject(groupIndex).getJSONArray("children").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null for a position with no child object, which getView would then
                // dereference.
                return getGroups(SelectableExpandableAdapter.this).getJSONObject(groupIndex).getJSONArray("children").getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ChildCellHolder holder = null;
            if (view == null) {
                // Recycles cells the same way as the outer adapter, keeping the holder in the
                // view's tag.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myexpandablelist_gridview_child, null, false);
                holder = new ChildCellHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChildCellHolder) view.getTag();
            }
            JSONObject child = (JSONObject) getItem(position);
            ChildCellHolder.getNameView(holder).setText(child.optString("label"));

            // 判断是否选中，选中就更改背景，变换颜色
            if (child.optBoolean("isXuanZe")) {
                // Selected cells get white text on the "yes" shape, and unselected ones black text
                // on the "no" shape. Both branches set both properties, so a recycled cell never
                // keeps the look of its previous child.
                ChildCellHolder.getNameView(holder).setTextColor(getContext(SelectableExpandableAdapter.this).getResources().getColor(R.color.white));
                ChildCellHolder.getNameView(holder).setBackgroundResource(R.drawable.shape_myexpandablelist_cell_yes);
            } else {
                ChildCellHolder.getNameView(holder).setTextColor(getContext(SelectableExpandableAdapter.this).getResources().getColor(R.color.black));
                ChildCellHolder.getNameView(holder).setBackgroundResource(R.drawable.shape_myexpandablelist_cell_no);
            }
            return view;
        }

        /**
         * GridView子项的ViewHolder
         */
        public class ChildCellHolder {

            public TextView nameView;

            public ChildCellHolder(View view) {
                this.nameView = (TextView) view.findViewById(R.id.nameTextView);
            }

            public static TextView getNameView(ChildCellHolder holder) {
                return holder.nameView;
            }


        }

    }


    /**
     * Static accessors through which the inner adapter reads the outer instance's groups and
     * context.
     */
    public static JSONArray getGroups(SelectableExpandableAdapter adapter) {
        return adapter.groups;
    }

    public static Context getContext(SelectableExpandableAdapter adapter) {
        return adapter.context;
    }

}
