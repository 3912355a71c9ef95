/*
 * Shows a two-group expandable list of exams, weekly quizzes in group 0 and topic exams in group
 * 1, loaded from the exam list service. onCreateView builds the list and expands both groups. Each
 * onResume fires two GET requests that differ only in type and page size; their callbacks replace
 * the shared weeklyExams and topicExams arrays and notify the adapter. The adapter reads those
 * arrays directly, so each group shows what the last accepted response held. Tapping a group
 * header opens the exam screen for that group, while the buttons on each row open web pages with
 * exam or question-bank details.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.XExamActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFragment extends Fragment {
    public ExpandableListView listView;
    public Context context;
    public ExamListAdapter adapter;
    /**
     * Rows for group 0. It starts empty so the adapter can report zero children before the first
     * response arrives.
     */
    public JSONArray weeklyExams = new JSONArray();
    /**
     * Rows for group 1, filled the same way by loadTopicExams.
     */
    public JSONArray topicExams = new JSONArray();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept as the context for requests, intents, toasts and drawables;
        // nothing here clears it again.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_xexam, container, false);
        setupEmptyView(root);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are fetched again each time the fragment comes back to the foreground. The
        // two requests run independently and may finish in either order.
        loadWeeklyExams();
        loadTopicExams();
    }

    public final void setupEmptyView(View root) {
    }

    public void initViews(View root) {
        listView = root.findViewById(R.id.expend_list);
        adapter = new ExamListAdapter();
        // Removing the default indicator hides the expand arrow, since the groups are kept open
        // rather than toggled.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent = new Intent(context, XExamActivity.class);
                // The extras mirror the request type: group 0 passes "1", like the type sent by
                // loadWeeklyExams, and any other group passes "2", like loadTopicExams.
                if (groupPosition == 0) {
                    intent.putExtra("date", "1");
                    intent.putExtra("title", "每周一答");
                } else {
                    intent.putExtra("date", "2");
                    intent.putExtra("title", "专题考试");
                }
                startActivity(intent);
                // Consuming the click keeps the groups expanded
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each row handles clicks on its own buttons, so a tap on the row itself is
                // consumed and does nothing.
                return true;
            }
        });
        // getGroupCount is a constant 2, so both groups can be expanded here, before any data has
        // loaded.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Requests the first page of topic exams (type 2, three per page) and replaces topicExams with
     * the returned list. A missing, empty or non-array "list" leaves the previous rows in place,
     * but the adapter is notified either way. States 2 and 3 only show the message as a toast, and
     * a JSON parse error is only logged.
     */
    public final void loadTopicExams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", LMApplication.getUid());
        // User type "11" is sent as "2"; any other type is passed through unchanged.
        params.put("userType", LMApplication.getUserType().equals("11") ? "2" : LMApplication.getUserType());
        params.put("type", "2");
        params.put("pageSize", "3");
        params.put("pageNo", "1");
        HttpHelper.requestGet(context, "考试-专题考试", "examService/getExamList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String msg) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject topResult = new JSONObject(msg);
                            // All four checks must pass before the array is taken: the key exists,
                            // its string form passes allNotEmpty, it parses as an array, and that
                            // array has at least one element.
                            if (topResult.has("list") && LMApplication.allNotEmpty(topResult.optString("list")) && topResult.optJSONArray("list") != null && topResult.optJSONArray("list").length() != 0) {
                                JSONArray jsa = topResult.optJSONArray("list");
                                topicExams = jsa;
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(context, msg);
                        break;
                    case 3:
                        LMApplication.showToast(context, msg);
                        break;
                }
            }
        });
    }

    /**
     * Same request as loadTopicExams, but with type 1 and four per page, filling weeklyExams.
     * Unlike the topic loader, it notifies the adapter only when a non-empty list arrives.
     */
    public final void loadWeeklyExams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", LMApplication.getUid());
        params.put("userType", LMApplication.getUserType().equals("11") ? "2" : LMApplication.getUserType());
        params.put("type", "1");
        params.put("pageSize", "4");
        params.put("pageNo", "1");
        HttpHelper.requestGet(context, "考试-每周一答", "examService/getExamList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String msg) {
                switch (state) {
                    case 1:
                        try {
                            JSONObject topResult = new JSONObject(msg);
                            if (topResult.has("list") && LMApplication.allNotEmpty(topResult.optString("list")) && topResult.optJSONArray("list") != null && topResult.optJSONArray("list").length() != 0) {
                                JSONArray jsa = topResult.optJSONArray("list");
                                weeklyExams = jsa;
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(context, msg);
                        break;
                    case 3:
                        LMApplication.showToast(context, msg);
                        break;
                }
            }
        });
    }

    /**
     * Maps the two arrays onto a fixed pair of groups: group 0 reads weeklyExams and every other
     * position reads topicExams. Children are JSONObjects taken straight from the arrays at bind
     * time, so replacing an array and notifying is enough to change the rows.
     */
    public class ExamListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return weeklyExams.length();
            } else {
                return topicExams.length();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group titles are fixed strings chosen by position; getGroupView reads them back
            // through this method.
            return groupPosition == 0 ? "每周一答" : "考题考试";
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                // optJSONObject returns null instead of throwing when the index is out of range or
                // the entry is not an object.
                return weeklyExams.optJSONObject(childPosition);
            } else {
                return topicExams.optJSONObject(childPosition);
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, since both groups have a child 0; only the pair of
            // positions identifies a row.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ExamGroupHolder holder;
            // A new header is inflated, and its views cached in a holder tag, only when no
            // recycled convertView is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexam_head, null, false);
                holder = new ExamGroupHolder();
                holder.groupTitle = convertView.findViewById(R.id.tv_xexam_head);
                holder.divider = convertView.findViewById(R.id.view_head);
                convertView.setTag(holder);
            } else {
                holder = (ExamGroupHolder) convertView.getTag();
            }
            String text = (String) (adapter.getGroup(groupPosition));
            holder.groupTitle.setText(text);
            String userTypeColor = LMApplication.getUserTypeColor();
            // The divider colour follows the current user type. Color.parseColor expects a colour
            // string such as "#RRGGBB".
            holder.divider.setBackgroundColor(Color.parseColor(userTypeColor));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ExamChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xstuexam_bottom, null, false);
                holder = new ExamChildHolder();
                holder.titleText = convertView.findViewById(R.id.tv_xexam_title);
                holder.typeNameText = convertView.findViewById(R.id.tv_xexam_typeName);
                holder.bankCountText = convertView.findViewById(R.id.tv_xexam_bankCount);
                holder.statusButton = convertView.findViewById(R.id.tv_xexam_status);
                holder.tikuButton = convertView.findViewById(R.id.tv_xexam_tiku);
                holder.statusIcon = convertView.findViewById(R.id.wanchenImageView);
                convertView.setTag(holder);
            } else {
                holder = (ExamChildHolder) convertView.getTag();
            }
            // Every field below is set again on each bind, because a recycled row still shows the
            // values of the exam it last displayed.
            JSONObject bean = (JSONObject) adapter.getChild(groupPosition, childPosition);
            holder.titleText.setText(bean.optString("bankName"));
            holder.typeNameText.setText("分类：" + bean.optString("typeName"));
            holder.bankCountText.setText("题数：" + bean.optString("bankCount") + "题");
            // Only a bankDiff of exactly 1 shows the xwancheng icon. Any other number, or a
            // missing key, which optInt reads as 0, shows xweiwancheng.
            if (bean.optInt("bankDiff") == 1) {
                holder.statusIcon.setImageResource(R.mipmap.xwancheng);
            } else {
                holder.statusIcon.setImageResource(R.mipmap.xweiwancheng);
            }
            // The default shape covers user types other than 1, 11, 5 and 6, and both buttons use
            // the chosen shape. Example: user type 11 picks shape_corner_type2, while type 3 keeps
            // shape_corner_type1.
            int drawableResource = R.drawable.shape_corner_type1;
            switch (Integer.parseInt(LMApplication.getUserType())) {
                case 1:
                    drawableResource = R.drawable.shape_corner_type1;
                    break;
                case 11:
                    drawableResource = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    drawableResource = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    drawableResource = R.drawable.shape_corner_type6;
                    break;
            }
            holder.statusButton.setBackground(context.getDrawable(drawableResource));
            holder.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up again at click time from the captured positions, so it
                    // reads whatever the arrays hold when tapped, not when bound.
                    JSONObject bean = (JSONObject) adapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(context, AWebViewActivity.class);
                    // The exam id and the current user id go into the query string of a page under
                    // baseUrl; the URL travels in the "date" extra.
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ks_info.html?id=" + bean.optString("id") + "&userId=" + LMApplication.getUid());
                    intent.putExtra("name", "考试详情");
                    startActivity(intent);
                }
            });
            // Only topic-exam rows show the question-bank button. Visibility is set both ways
            // because a row may be recycled from the other group.
            if (groupPosition == 0) {
                holder.tikuButton.setVisibility(View.GONE);
            } else {
                holder.tikuButton.setVisibility(View.VISIBLE);
            }
            holder.tikuButton.setBackground(context.getDrawable(drawableResource));
            holder.tikuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject bean = (JSONObject) adapter.getChild(groupPosition, childPosition);
                    Intent intent = new Intent(context, AWebViewActivity.class);
                    // The question-bank page is keyed by the same exam id, passed as bankId, with
                    // no user id.
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/result_tk.html?bankId=" + bean.optString("id"));
                    intent.putExtra("name", "题库详情");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows must be selectable for the child click listener to be called at all, even
            // though that listener ignores the click.
            return true;
        }

        /**
         * Caches the header's views so that recycled headers skip findViewById.
         */
        public class ExamGroupHolder {
            public TextView groupTitle;
            public View divider;
        }

        /**
         * Caches the row's views, found once at inflation; statusButton and tikuButton are
         * TextViews used as buttons.
         */
        public class ExamChildHolder {
            public TextView titleText;
            public TextView typeNameText;
            public TextView bankCountText;
            public TextView statusButton;
            public TextView tikuButton;
            public ImageView statusIcon;
        }
    }
}
