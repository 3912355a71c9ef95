/*
 * Shows the first page of articles in a list, plus four category entries that each open
 * XNewsActivity with a different type. Unlike the lesson grid there is no paging: loadArticles
 * always asks for page 1 and replaces articleList, which NewsAdapter renders. onCreateView binds
 * the views, starts the load, installs the adapter and listeners, and then wires the category
 * entries. Tapping an article opens its detail page in a web view, and the reminder view's failure
 * and timeout states start the load again.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.XNewsActivity;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {


    /**
     * Set from getActivity() in onAttach and used for intents, requests and toasts; it is null
     * before attach.
     */
    public Context context;


    public MyListView listView;

    public FriendlyReminderView reminderView;

    public NewsAdapter adapter;

    /**
     * Starts empty and is replaced wholesale by each successful load with data.
     */
    public JSONArray articleList = new JSONArray();


    public NewsFragment() {
    }

    /**
     * Wires the four category layouts. Each one opens XNewsActivity with a string type from "1" to
     * "4" and a display name.
     */
    private void newsClick(View view) {
        view.findViewById(R.id.jszxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("name", "警示资讯");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.alfxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("name", "案例分享");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.gdrsLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("name", "感动人生");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.bfzcLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XNewsActivity.class);
                intent.putExtra("type", "4");
                intent.putExtra("name", "帮扶政策");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_xnews, container, false);

        bindViews(view);

        // The load starts before setupListeners creates the adapter. The success callback calls
        // adapter.notifyDataSetChanged, so the adapter must exist by the time the response
        // arrives.
        loadArticles();

        setupListeners();

        newsClick(view);
        return view;
    }

    public void setupListeners() {
        adapter = new NewsAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject info = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(context, AWebViewActivity.class);
                // The detail URL joins the base URL, the tapped article's articleId and the
                // current user id, and is passed under the extra key "date".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?" + "id=" + info.optString("articleId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "资讯详情");
                startActivity(intent);
            }
        });


        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(final int action) {
                // 1: showing, 2: failure, 3: timeout
                switch (action) {
                    case 2:
                    case 3:
                        // Failure (2) and timeout (3) rerun the same page-1 request; showing (1)
                        // and other values are ignored.
                        loadArticles();

                        break;

                    case 1:
                    default:
                }
            }
        });
    }

    public final void bindViews(View view) {
        listView = (MyListView) view.findViewById(R.id.myListView);

        // The enclosing ScrollView is handed to scrollToTop as soon as the view is bound.
        LMApplication.scrollToTop((ScrollView) view.findViewById(R.id.atabScrollView));

        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public final void loadArticles() {


        Map<String, String> params = new HashMap<>();
        // The request is fixed at page 1 with 30 items, so articles past the first 30 are never
        // fetched here.
        params.put("jdzxType", "0");
        params.put("pageType", "1");
        params.put("pageSize", "30");
        params.put("pageNum", "1");

        HttpHelper.requestGet(context, "学习资讯", "articleService/getArticleByPageForWork", params, null,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String result) {
                        // 1: success, 2: failure, 3: timeout
                        switch (status) {
                            case 1:

                                reminderView.hide();
                                try {
                                    JSONObject resultObj = new JSONObject(result);
                                    // Same emptiness test as the lesson grid: the key must exist,
                                    // pass allNotEmpty, read as an array, and hold at least one
                                    // element.
                                    if (resultObj.has("articleList")
                                            && LMApplication.allNotEmpty(new String[]{resultObj.optString("articleList")})
                                            && resultObj.optJSONArray("articleList") != null && resultObj.optJSONArray("articleList").length() != 0) {


                                        JSONArray articleArray = resultObj.optJSONArray("articleList");
                                        articleList = articleArray;
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // An empty or missing list shows the reminder view's empty
                                        // state and ends the callback, leaving the previous
                                        // articles in place.
                                        reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        return;

                                    }


                                } catch (JSONException e) {
                                    // A body that does not parse is only logged, and articleList
                                    // keeps its old contents.
                                    e.printStackTrace();
                                }
                                break;

                            case 2:
                                // Failure and timeout both show the message in the reminder view
                                // and as a toast, rather than choosing one by pull direction.
                                reminderView.setFriendlyReminderStateFailure(result);
                                LMApplication.showToast(context, result);
                                break;

                            case 3:
                                reminderView.setFriendlyReminderStateOvertime(result);
                                LMApplication.showToast(context, result);
                                break;

                            default:
                        }
                    }
                });
    }


    public class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field at call time, so a replaced articleList shows up on the next
            // notifyDataSetChanged.
            return articleList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject result = null;
            try {
                // Out-of-range positions or non-object elements throw inside getJSONObject; the
                // exception is logged and null is returned.
                result = articleList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NewsViewHolder holder = null;
            // Inflates a row only when nothing is recycled and caches the holder in the view's tag
            // for reuse.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xnews, null, false);

                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            JSONObject article = articleList.optJSONObject(position);

            // The opt readers return an empty string for a missing field, so a missing title, time
            // or count shows as blank instead of throwing.
            holder.titleView.setText(article.optString("title"));

            // The category name is wrapped in brackets, so a simpleName of "X" displays as "[X]".
            holder.typeView.setText("[" + article.optString("simpleName") + "]");

            holder.timeView.setText(article.optString("publishTimeStr"));

            // The raw clickNum string is wrapped in a fixed label prefix and suffix.
            holder.countView.setText("浏览量：" + article.optString("clickNum") + "次");

            String imageURL = article.optString("imageUrl");


            return convertView;
        }

        public class NewsViewHolder {

            public TextView titleView;
            public TextView typeView;
            public TextView timeView;
            public TextView countView;

            public NewsViewHolder(View v) {

                titleView = (TextView) v.findViewById(R.id.tv_xnews_title);
                typeView = (TextView) v.findViewById(R.id.tv_xnews_type);
                countView = (TextView) v.findViewById(R.id.tv_xnews_count);
                timeView = (TextView) v.findViewById(R.id.tv_xnews_time);
            }
        }
    }


}
