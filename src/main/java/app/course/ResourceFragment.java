/*
 * Shows a grid of the newest learning resources fetched from the server, above nine category tiles
 * that each open XResourceActivity filtered to one resource type. onCreateView inflates the layout
 * and wires it through initView, initList and initClickListeners, in that order. onResume calls
 * getResource, whose callback replaces the shared resources array and notifies ResourceAdapter,
 * which reads that array for its count, items and rows. Failures and timeouts are shown on
 * reminderView, and its state listener calls getResource again.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyGridView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.XResourceActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceFragment extends Fragment {
    /**
     * Set in onAttach from getActivity(); used for every intent, toast, HTTP request and image
     * load in this class.
     */
    public Context context;

    public MyGridView gridView;
    public ResourceAdapter adapter;
    /**
     * Starts empty, so getCount returns 0 until the first successful response. Each successful
     * load replaces the whole array rather than appending to it.
     */
    public JSONArray resources = new JSONArray();
    public FriendlyReminderView reminderView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xresources, container, false);

        // Order matters: initList dereferences gridView and reminderView, which initView assigns,
        // so calling it first would throw a NullPointerException.
        initView(view);
        initList();
        initClickListeners(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from any activity opened here, so the grid is
        // re-requested each time the fragment becomes visible.
        getResource();
    }

    public final void initView(View view) {
        gridView = (MyGridView) view.findViewById(R.id.myGridView);
        // The enclosing scroll view is passed to scrollToTop each time the fragment's view is
        // created.
        LMApplication.scrollToTop((ScrollView) view.findViewById(R.id.atabScrollView));
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    /**
     * Every tile starts XResourceActivity with a "resType" key and a display "name". The resType
     * values are the same strings that getView switches on to pick placeholder icons, so a new
     * category needs both places kept in step.
     */
    public final void initClickListeners(View view) {
        View flasyLinearView = view.findViewById(R.id.flashLinearLayout);
        flasyLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("resType", "flash");
                intent.putExtra("name", "Flash");
                startActivity(intent);
            }
        });

        View yinpinLinearView = view.findViewById(R.id.yinpinLinearLayout);
        yinpinLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("resType", "audio");
                intent.putExtra("name", "音频");
                startActivity(intent);
            }
        });

        View imageLinearView = view.findViewById(R.id.imageLinearLayout);
        imageLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("resType", "picture");
                intent.putExtra("name", "图片");
                startActivity(intent);
            }
        });

        View wendangLinearView = view.findViewById(R.id.wendangLinearLayout);
        wendangLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("resType", "document");
                intent.putExtra("name", "文档");
                startActivity(intent);
            }
        });

        View pptLinearView = view.findViewById(R.id.pptLinearLayout);
        pptLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("name", "PPT");
                intent.putExtra("resType", "ppt");
                startActivity(intent);
            }
        });

        View donghuaLinearView = view.findViewById(R.id.donghuaLinearLayout);
        donghuaLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("name", "动画");
                intent.putExtra("resType", "animation");
                startActivity(intent);
            }
        });

        View gameLinearView = view.findViewById(R.id.gameLinearLayout);
        gameLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("name", "游戏");
                intent.putExtra("resType", "game");
                startActivity(intent);
            }
        });

        View manhuaLinearView = view.findViewById(R.id.manhuaLinearLayout);
        manhuaLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("name", "漫画");
                intent.putExtra("resType", "cartoon");
                startActivity(intent);
            }
        });

        View shipingLinearView = view.findViewById(R.id.shipingLinearLayout);
        shipingLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XResourceActivity.class);
                intent.putExtra("name", "视频");
                intent.putExtra("resType", "video");
                startActivity(intent);
            }
        });
    }

    /**
     * The adapter is created here and reads the outer resources field, so only the reference in
     * resources has to change for a reload to show.
     */
    public void initList() {
        adapter = new ResourceAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes back through getItem, which looks it up by position in the
                // current resources array.
                JSONObject obj = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, CWebViewActivity.class);
                // The detail page URL travels under the "date" extra. For example, baseUrl +
                // "infoAPP/ziyuan.html?userId=" + uid + "&resourceId=42" for a row whose
                // resourceId is 42. A row without resourceId yields an empty value after
                // "resourceId=", because optString returns "".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid()
                        + "&resourceId=" + obj.optString("resourceId"));
                intent.putExtra("name", "资源详情");
                startActivity(intent);
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // reload after a failure (2) or a timeout (3)
                switch (state) {
                    // State 1 needs no action; only states 2 and 3 trigger a reload.
                    case 1:
                        break;
                    case 2:
                    case 3:
                        getResource();
                        break;
                }
            }
        });
    }

    /**
     * Builds the query for page 1 of the newest resources and sends it asynchronously. Results
     * arrive in the callback, which updates resources, the adapter and reminderView.
     */
    public final void getResource() {
        Map<String, String> params = new HashMap<>();
        params.put("order", "NEW");
        params.put("resType", "");
        // parseInt throws NumberFormatException if the stored user type is not a numeric string.
        // Only types 1, 2, 3 and 6 get their own scope; any other number, such as 4 or 5, falls to
        // "public". For example, type "6" sends scope "xs,", with the trailing comma appended in
        // every case.
        int type = Integer.parseInt(LMApplication.getUserType());
        switch (type) {
            case 1:
                params.put("scope", "jdsg" + ",");
                break;
            case 2:
                params.put("scope", "sjskxy" + ",");
                break;
            case 3:
                params.put("scope", "jdsgj" + ",");
                break;
            case 6:
                params.put("scope", "xs" + ",");
                break;
            default:
                params.put("scope", "public" + ",");
                break;
        }
        // limit and pageSize are both 30 and only page 1 is requested, so at most one page of 30
        // items can appear.
        params.put("limit", "30");
        params.put("pageSize", "30");
        params.put("pageNum", "1");
        params.put("type", "app");

        HttpHelper.requestGet(context, "学习资源", "/resourceService/getResourceList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String response) {
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1:
                        // The reminder is hidden before parsing starts. The empty-list branch
                        // below then shows it again with a message.
                        reminderView.hide();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The list is accepted only if every check passes: the key is present,
                            // its string form passes allNotEmpty, it parses as a JSONArray, and
                            // that array has at least one element. If any check fails, "暂无数据" is
                            // shown and resources keeps whatever it held before.
                            if (obj.has("resourceList") && LMApplication.allNotEmpty(new String[]{obj.optString("resourceList")}) && obj.optJSONArray("resourceList") != null && obj.optJSONArray("resourceList").length() != 0) {
                                JSONArray array = obj.optJSONArray("resourceList");
                                resources = array;
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged. By this point the reminder is
                            // already hidden and the grid still shows its previous contents.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The server's response text becomes the message both in the reminder view
                        // and in a toast.
                        reminderView.setFriendlyReminderStateFailure(response);
                        LMApplication.showToast(context, response);
                        break;
                    case 3:
                        // A timeout puts reminderView in its overtime state; that view's listener
                        // reports it as state 3, which reloads.
                        reminderView.setFriendlyReminderStateOvertime(response);
                        LMApplication.showToast(context, response);
                        break;
                }
            }
        });
    }

    /**
     * Backs the grid directly from the JSONArray in the outer resources field.
     */
    public class ResourceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts whichever array resources holds right now, so reassigning resources and then
            // calling notifyDataSetChanged is enough to refresh the grid.
            return resources.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position is out of range or the element is not a JSON object;
            // the exception is logged rather than thrown.
            JSONObject obj = null;
            try {
                obj = resources.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler locates items by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceViewHolder holder = null;
            // A newly inflated row gets a holder stored as its tag. A recycled row reuses that
            // holder, so findViewById runs only once per inflated view.
            if (convertView == null) {
                // Because the root is null, the layout parameters declared on the item's root
                // element are not applied from the parent.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xresources, null, false);
                holder = new ResourceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceViewHolder) convertView.getTag();
            }
            try {
                JSONObject obj = resources.getJSONObject(position);
                // getString throws if resourceName is missing. That skips the icon load, and a
                // recycled row then keeps its previous title and icon.
                holder.titleView.setText(obj.getString("resourceName"));
                String resType = obj.optString("resourceType");
                // resourceType only selects the placeholder shown while imgUrl loads or if it
                // fails to load. Unknown or missing types use the document placeholder, and a
                // missing imgUrl is passed as "".
                switch (resType) {
                    case "flash":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_flash_default2x);
                        break;
                    case "audio":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_yinpin_default2x);
                        break;
                    case "picture":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_image_default2x);
                        break;
                    case "document":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                        break;
                    case "ppt":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_ppt_default2x);
                        break;
                    case "animation":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_donghua_default2x);
                        break;
                    case "game":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_game_default2x);
                        break;
                    case "cartoon":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_manhua_default2x);
                        break;
                    case "video":
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_shipin_default2x);
                        break;
                    default:
                        ImageLoader.with(context).load(holder.iconView, obj.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        /**
         * Caches the title and icon views of one inflated row, so getView can rebind recycled rows
         * without looking them up again.
         */
        public class ResourceViewHolder {
            public TextView titleView;
            public ImageView iconView;

            public ResourceViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_xhelp_name);
                iconView = (ImageView) view.findViewById(R.id.iv_xhelp_icon);
            }
        }
    }

}
