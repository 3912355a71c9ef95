/*
 * Shows one test record loaded from the server and lets the user approve, reject, edit or withdraw
 * it; for user type "1" it also shows the person the record belongs to. Each onResume reloads the
 * record by the launching intent's "id" extra. The load callback fills the text views, shows or
 * hides the action panels by review status and user type, and replaces imageArray, which the inner
 * grid adapter reads directly. The Cancel button does not withdraw at once: it sets
 * cancelAfterLoad and reloads, and the load callback calls cancelRecord only if the fresh status
 * is still "0".
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiDiNiaoJianXiangQingActivity extends MyActivity implements
		View.OnClickListener {

	public CircleImageView userIconView;
	public TextView nickNameText;
	public TextView evaluateText;
	public TextView typesText;
	public TextView householdText;
	public TextView typeTextView;
	public TextView checkTimeText;
	public TextView checkResultText;
	public TextView telText;
	public TextView unitText;
	public TextView nameText;
	public TextView reviewStatusText;
	public TextView reviewOpinionText;
	public TextView reviewerText;
	public TextView reviewTimeText;
	public Button cancelButton;
	public Button alterButton;
	public Button suggestButton;
	public Button refuseButton;
	public TextView reporterText;
	public GridView imageGrid;
	public ImageGridAdapter imageAdapter;

	/**
	 * Status code from the last completed load ("0" pending, "1" passed, "2" not passed, going by
	 * the labels the load callback sets); cancel is decided from this value.
	 */
	public String reviewStatus;
	/**
	 * Set only by the Cancel button; the next load callback to finish reads it and clears it.
	 */
	public boolean cancelAfterLoad;
	/**
	 * Starts empty, so the grid shows zero cells until the first load succeeds.
	 */
	public JSONArray imageArray = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yi_di_niao_jian_xiang_qing);

		initTitleBar();
		initButtons();
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();

		// User details are fetched only for user type "1", and their panel is made visible before
		// the request returns.
		if (LMApplication.getUserType().equals("1")) {
			findViewById(R.id.userinfoLinearLayout).setVisibility(View.VISIBLE);
			loadUserInfo();
		}
		// Runs on every resume, so coming back from the edit screen shows the current server data.
		loadInspectionDetail();
	}

	public void initViews() {
		nickNameText = (TextView) findViewById(R.id.tv_nickNames);
		evaluateText = (TextView) findViewById(R.id.evaluateTextView);
		typesText = (TextView) findViewById(R.id.typesTextView);
		householdText = (TextView) findViewById(R.id.hujiTextView);
		userIconView = (CircleImageView) findViewById(R.id.userIcoImageView);

		typeTextView = (TextView) findViewById(R.id.typeTextView);
		checkTimeText = (TextView) findViewById(R.id.jcsjTextView);
		checkResultText = (TextView) findViewById(R.id.jcjgTextView);
		telText = (TextView) findViewById(R.id.telTextView);
		unitText = (TextView) findViewById(R.id.danweiTextView);
		nameText = (TextView) findViewById(R.id.nameTextView);
		reviewOpinionText = (TextView) findViewById(R.id.shyjTextView);
		reviewStatusText = (TextView) findViewById(R.id.shztTextView);
		reviewerText = (TextView) findViewById(R.id.shrTextView);
		reviewTimeText = (TextView) findViewById(R.id.shsjTextView);
		reporterText = (TextView) findViewById(R.id.tbrTextView);
		imageGrid = (GridView) findViewById(R.id.gridviewImg);
		// The adapter has no copy of the data; it reads the outer imageArray field, so replacing
		// that field and notifying is enough to refresh it.
		imageAdapter = new ImageGridAdapter();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// optString gives "" for a missing or empty entry, so such cells do not open the
				// viewer; the index is passed as a string under "c".
				if (!imageArray.optString(position).equals("")) {
					Intent intent = new Intent(YiDiNiaoJianXiangQingActivity.this,
							ImageFindActivity.class);
					intent.putExtra("c", position + "");
					YiDiNiaoJianXiangQingActivity.this.startActivity(intent);
				}
			}
		});
	}

	public final void initTitleBar() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				YiDiNiaoJianXiangQingActivity.this.finish();
			}
		});
	}

	public final void initButtons() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		LMApplication.scrollToTop(scrollView);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		alterButton = (Button) findViewById(R.id.btnAlter);
		suggestButton = (Button) findViewById(R.id.btnSugg);
		refuseButton = (Button) findViewById(R.id.btnRefuse);
		// All four buttons share this activity's onClick, which tells them apart by view id.
		suggestButton.setOnClickListener(this);
		alterButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public final void loadInspectionDetail() {
		Map<String, String> parameters = new HashMap<String, String>();
		// The same "id" extra is sent as "jcid" here and in cancelRecord, and is forwarded by
		// every button intent.
		parameters.put("jcid", this.getIntent().getStringExtra("id"));

		HttpHelper.requestPost(this, "异地尿检记录详情",
				"app/ydjc/getYdjcByJcid", parameters, "正在加载",
				new HttpHelper.ResponseCallback() {

					// 1 = success; 2 and 3 = failure with a message
					@Override
					public void onResult(int result, String message) {
						// The flag is copied and cleared before parsing, so a failed request or a
						// JSON error drops the pending cancel instead of leaving it for the next
						// load.
						boolean doCancel = cancelAfterLoad;
						cancelAfterLoad = false;
						switch (result) {
							case 1: {
								try {
									JSONObject jsonObject = new JSONObject(
											message);
									// Only "1" shows the positive label; any other value,
									// including a missing field, shows the negative one.
									if (jsonObject.optString("jcjg").equals("1")) {
										checkResultText.setText("阳性");
									} else {
										checkResultText.setText("阴性");
									}
									checkTimeText
											.setText(jsonObject.optString("jcsj"));
									typeTextView.setText(jsonObject
											.optString("jczlName"));
									telText.setText(jsonObject.optString("lxdh"));
									unitText.setText(jsonObject
											.optString("jcdwmc"));
									nameText.setText(jsonObject.optString("jcr"));
									// Each optional field falls back to a placeholder text when
									// allNotEmpty rejects the server value.
									reviewOpinionText
											.setText(LMApplication.allNotEmpty(jsonObject
													.optString("zgshyj")) ? jsonObject
													.optString("zgshyj") : "暂无意见");
									reviewerText.setText(LMApplication.allNotEmpty(jsonObject.optString("shzgxm")) ? jsonObject.optString("shzgxm") : "暂无");
									reporterText.setText(LMApplication.allNotEmpty(jsonObject.optString("tbr")) ? jsonObject.optString("tbr") : "暂无");
									reviewTimeText.setText(LMApplication.allNotEmpty(jsonObject.optString("zgshsjStr")) ? jsonObject.optString("zgshsjStr") : "暂无");
									// The raw status is also kept as the view's tag, which the
									// edit button forwards as "shzt".
									reviewStatusText.setTag(jsonObject.optString("shzt"));
									reviewStatus = jsonObject.optString("shzt");
									// A cancel tap reloads the detail first, so this check sees
									// the status the server has now. Only a pending record ("0")
									// can be withdrawn.
									if (doCancel) {
										if ("0".equals(reviewStatus)) {
											cancelRecord();
										} else {
											Toast.makeText(YiDiNiaoJianXiangQingActivity.this, "该记录已经被审核，不可以进行撤销操作！", Toast.LENGTH_LONG).show();
										}
									}
									// An empty status skips this block, so the panels keep
									// whatever visibility they already had.
									if (LMApplication.allNotEmpty(jsonObject.optString("shzt"))) {
										int sz = Integer.parseInt(jsonObject
												.optString("shzt"));
										switch (sz) {
											// Pending: hide the review-result section and show the
											// action panel for this user type, "shegong" for type
											// "1" and "xidu" for the others.
											case 0:
												reviewStatusText.setText(
														"待审核");
												reviewStatusText.setTextColor(
														Color.parseColor(
																"#e8a54c"));
												findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
												if (LMApplication.
														getUserType().equals("1")) {
													findViewById(R.id.shegongLinearLayout).setVisibility(View.VISIBLE);
												} else {
													findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);
												}
												break;
											// Passed: hide this user type's action panel; the
											// review-result section is left as it is.
											case 1:
												reviewStatusText.setText(
														"审核通过");
												reviewStatusText.setTextColor(
														Color.parseColor(
																"#15c294"));
												if (LMApplication.
														getUserType().equals("1")) {
													findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
												} else {
													findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);
												}
												break;
											// Not passed: show the review-result section; the
											// action panel is hidden only for type "1", so other
											// user types keep theirs.
											case 2:
												reviewStatusText.setText(
														"审核不通过");
												reviewStatusText.setTextColor(
														Color.parseColor(
																"#c21915"));
												findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
												if (LMApplication.
														getUserType().equals("1")) {
													findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
												}
												break;
											default:
												break;
										}
									}
									// The attachment string is split into an array, its JSON text
									// is also stored through setPhoto, and then the grid is
									// redrawn from the new array.
									imageArray = LMApplication
											.splitToJsonArray(jsonObject
													.optString("fjxx"));
									LMApplication.setPhoto(imageArray
											.toString());
									imageAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							}
							case 2:
							case 3: {
								// The confirm listener is empty, so after a failed load the screen
								// stays open with the old data.
								MessageDialog dialog = MessageDialog
										.create(YiDiNiaoJianXiangQingActivity.this);
								dialog.setMessage(message);
								dialog.addConfirmButton("确定",
										new View.OnClickListener() {

											@Override
											public void onClick(View view) {
											}
										});
								dialog.show();
								break;
							}
						}
					}
				});
	}

	/**
	 * Fetches the person's details by the "ryid" extra; called only for user type "1".
	 */
	public final void loadUserInfo() {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("ryid", this.getIntent().getStringExtra("ryid"));

		HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid",
				parameters, "正在提交", new HttpHelper.ResponseCallback() {

					@Override
					public void onResult(int result, String message) {
						switch (result) {
							case 1: {
								try {
									JSONObject jsonObject = new JSONObject(
											message);
									nickNameText.setText(jsonObject
											.optString("xm"));
									evaluateText.setText(jsonObject
											.optString("zjhm"));
									householdText.setText(jsonObject
											.optString("hjdDzmc"));
									typesText.setText(jsonObject
											.optString("ejgkxz"));
									// The "zp" field is decoded as a Base64 image, with the
									// default head image as the fallback.
									LMApplication.decodeBase64Image(
											userIconView,
											jsonObject.optString("zp"),
											R.mipmap.default_head);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							}
							case 2:
							case 3: {
								MessageDialog dialog = MessageDialog
										.create(YiDiNiaoJianXiangQingActivity.this);
								dialog.setMessage(message);
								dialog.addConfirmButton("确定", null);
								dialog.show();
								break;
							}
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		Intent goIntent;
		switch (view.getId()) {
			// Approve and reject open the same review screen and differ only in the "type" code,
			// "nj1" or "nj2"; this screen finishes after either one.
			case R.id.btnSugg:
				goIntent = new Intent(this, ShenHeActivity.class);
				goIntent.putExtra("id", this.getIntent().getStringExtra("id"));
				goIntent.putExtra("type", "nj1");
				startActivity(goIntent);
				finish();
				break;
			case R.id.btnRefuse:
				goIntent = new Intent(this, ShenHeActivity.class);
				goIntent.putExtra("id", this.getIntent().getStringExtra("id"));
				goIntent.putExtra("type", "nj2");
				startActivity(goIntent);
				finish();
				break;
			case R.id.btnAlter:
				// Edit leaves this screen open, and onResume reloads it on return. The tag is null
				// until a load has set it.
				goIntent = new Intent(this, YiDiNiaoJianDenJiActivity.class);
				goIntent.putExtra("id", this.getIntent().getStringExtra("id"));
				goIntent.putExtra("shzt",(String)reviewStatusText.getTag());
				startActivity(goIntent);
				break;
			case R.id.btnCancel:
				// Withdrawing goes through a fresh load so the status check uses the server's
				// current value, not the one shown.
				cancelAfterLoad = true;
				loadInspectionDetail();
				break;
		}
	}

	/**
	 * Reached only from the load callback after a cancel tap and only when the status is "0"; on
	 * success, confirming the dialog closes the screen.
	 */
	public final void cancelRecord() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("jcid", this.getIntent().getStringExtra("id"));

		HttpHelper.requestPost(this, "撤销异地尿检", "app/ydjc/cx", parameters,
				"正在提交", new HttpHelper.ResponseCallback() {
					@Override
					public void onResult(int result, String message) {
						switch (result) {
							case 1: {
									MessageDialog dialog = MessageDialog
											.create(YiDiNiaoJianXiangQingActivity.this);
									dialog.setMessage(message);
									dialog.addConfirmButton("确定",
											new View.OnClickListener() {

												@Override
												public void onClick(
														View view) {
													YiDiNiaoJianXiangQingActivity.this
															.finish();
												}
											});
									dialog.show();
									break;
							}
							case 2:
							case 3: {
								MessageDialog dialog = MessageDialog
										.create(YiDiNiaoJianXiangQingActivity.this);
								dialog.setMessage(message);
								dialog.addConfirmButton("确定", null);
								dialog.show();
								break;
							}
						}
					}
				});
	}

	/**
	 * One grid cell per entry of the outer imageArray, each entry decoded as a Base64 image.
	 */
	public class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; cells are bound by index through imageArray.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			// Inflates a new cell only when there is no recycled view; otherwise the holder stored
			// in the tag is reused, so findViewById runs once per cell view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.cell_image_find, null, false);
				holder = new ImageHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			// Decoded again on each bind; a missing or empty entry shows the small default image.
			LMApplication
					.decodeBase64Image(holder.imageView, imageArray.optString(position),
							R.mipmap.default_image_s);

			return convertView;
		}

		public class ImageHolder {
			public ImageView imageView;

			public ImageHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
			}
		}
	}

}
