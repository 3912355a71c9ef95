/*
 * Shows one leave request, fetched by the "id" intent extra, and lets the user cancel it, edit it
 * or send it on for review, depending on the returned status and the logged-in user type. Each
 * onResume reloads the detail through loadLeaveDetail, and for user type "1" it also loads the
 * applicant's profile by the "ryid" extra; both responses fill the views bound once in onCreate.
 * The detail callback stores the status in auditState and shows or hides the bottom button groups,
 * the review block and the title bar's right button to match it. A cancel tap does not send the
 * cancel at once: it sets cancelAfterLoad and reloads, and the detail callback calls
 * cancelLeaveRequest only if the fresh status is "0".
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.ShenHeActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

/**
 * The activity is itself the click listener for all four bottom buttons and tells them apart by
 * view id. Every request and navigation needs the "id" extra, and "ryid" is needed only when the
 * user type is "1".
 */
public class QinJiaXiangQingActivity extends MyActivity implements View.OnClickListener {
	private LMTitleView mainTitleBar;
	private Button buttonCancel,buttonAlter;
	private Button buttonSugg,buttonRefuse;
	private TextView typeStringLabel;
	private TextView startTimeLabel;
	private TextView endTimeLabel;
	private TextView timeLengthLabel;
	private TextView cityLabel;
	private TextView addressLabel;
	private TextView remarkLabel;
	private TextView statusLabel;
	private TextView opinionLabel;
	private TextView reviewerLabel;
	private TextView reviewTimeLabel;
	private TextView tv_nickName;
	private TextView evaluateTextView;
	private TextView typesTextView;
	private TextView hujiTextView;
	private CircleImageView   circleImageView; //头像

    /**
     * Refreshed from the "shzt" field on every successful detail load; it stays null until the
     * first one arrives.
     */
    private String auditState; //审核状态 0：专干待审核 5：乡镇街道待审核 6：专干审核不通过
    /**
     * Set only by the cancel button and cleared by the next detail response of any result code, so
     * at most one response acts on a cancel tap and later reloads from onResume do not repeat it.
     */
    private boolean cancelAfterLoad;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_qin_jia_xiang_qing);
        // Views are bound here, before the first onResume, because both loaders write into the
        // fields that bindButtons and bindViews fill.
        this.initTitleBar();
		this.bindButtons();
        this.bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only user type "1" sees the applicant block, which is made visible here and filled by
        // loadUserInfo; for other types it keeps whatever visibility the layout gives it.
        if(LMApplication.getUserType().equals("1")){
            this.findViewById(R.id.userinfoLinearLayout).setVisibility(View.VISIBLE);
            loadUserInfo();
        }

        // Runs on every resume, not only on create, so returning from the edit or review screens
        // shows the status and fields the server now holds.
        loadLeaveDetail();           //请求获取详情数据
    }

//初始标题view
	public final void initTitleBar() {
		mainTitleBar = (LMTitleView) findViewById(R.id.lMTitleView);
		mainTitleBar.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		mainTitleBar.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		mainTitleBar.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QinJiaXiangQingActivity.this.finish();
			}
		});

        // The right button opens the same edit screen as btnAlter and passes the same "id". It
        // starts hidden, and only the detail callback turns it on, for users other than type "1"
        // in statuses 1, 3 and 5.
        mainTitleBar.setRightImageViewImage(R.mipmap.lmtitleview_right_xiaojia); //设置右按钮
        mainTitleBar.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QinJiaXiangQingActivity.this, ShenQinQinJiaActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
        mainTitleBar.setRightRelativeLayoutVisibility(false); //默认不显示 加载详情后根据审核状态决定是否显示
	}
					/*绑定按钮点击事件*/
	public final void bindButtons() {		//给底部四个按钮绑定点击事件
			//使ScrollView指向顶部
			LMApplication.scrollToTop((ScrollView)QinJiaXiangQingActivity.this.findViewById(R.id.scrollView));
			// All four buttons share the activity's onClick, which tells them apart by id, so a
			// new button needs both a listener here and a case there.
			buttonCancel = (Button) this.findViewById(R.id.btnCancel);
			buttonAlter = (Button) findViewById(R.id.btnAlter);

			buttonSugg = (Button) this.findViewById(R.id.btnSugg);
			buttonRefuse = (Button) this.findViewById(R.id.btnRefuse);

//专干提交
		buttonSugg.setOnClickListener(this::onClick);
//复核不通过
		buttonRefuse.setOnClickListener(this::onClick);
		buttonCancel.setOnClickListener(this::onClick);
//修改
		buttonAlter.setOnClickListener(this::onClick);
		}

	/**
	 * Looks up every label once; both loaders assume these fields are set, so this must run before
	 * the first load in onResume.
	 */
	public void bindViews() {
			//选择Views
			typeStringLabel = (TextView) this.findViewById(R.id.typeTextView);
			startTimeLabel = (TextView) this.findViewById(R.id.startTextView);
			endTimeLabel = (TextView) this.findViewById(R.id.endTextView);
			timeLengthLabel = (TextView) this.findViewById(R.id.shichangTextView);
			cityLabel = (TextView) this.findViewById(R.id.cityTextView);
			addressLabel = (TextView) this.findViewById(R.id.dizhiTextView);
			remarkLabel = (TextView) this.findViewById(R.id.beizhuTextView);
			statusLabel = (TextView) this.findViewById(R.id.shztTextView);
			opinionLabel = (TextView) this.findViewById(R.id.shyjTextView);
			reviewerLabel = (TextView) this.findViewById(R.id.shrTextView);
			reviewTimeLabel = (TextView) this.findViewById(R.id.shsjTextView);
			tv_nickName = (TextView) findViewById(R.id.tv_nickNames);	//昵称
			evaluateTextView=(TextView)findViewById(R.id.evaluateTextView);//证件号码
			typesTextView=(TextView)findViewById(R.id.typesTextView);
			hujiTextView=(TextView)findViewById(R.id.hujiTextView);	//户籍地址
			circleImageView = (CircleImageView) findViewById(R.id.userIcoImageView);	//头像



		}

    //加载用户信息 包括姓名 证件号码 户籍地 二级归口 头像
    public final void loadUserInfo() {
        // Sends the "ryid" extra. On result 1 it fills the four profile labels and the avatar from
        // the JSON; results 2 and 3 show the server text in a dialog with a plain confirm button,
        // and any other code is ignored.
        Map<String, String> parameters = new HashMap<String, String>(); //设置请求参数集合
        parameters.put("ryid", this.getIntent().getStringExtra("ryid")); //添加人员id参数  用于获取用户信息

        HttpHelper.requestPost(QinJiaXiangQingActivity.this, "用户信息", "app/jbxx/getJbxxByRyid", parameters, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String datas) {
                switch (resultCode) {
                    case 2:
                    case 3:
                        //弹出对话框，显示错误信息
                        MessageDialog dialog = MessageDialog.create(QinJiaXiangQingActivity.this);
                        dialog.setMessage(datas);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(datas);
                            // optString returns an empty string for a missing key, so an absent
                            // field clears the label instead of throwing.
                            tv_nickName.setText(jsonObject.optString("xm")); //昵称
                            evaluateTextView.setText(jsonObject.optString("zjhm")); //证件号码
                            hujiTextView.setText(jsonObject.optString("hjdDzmc")); //户籍地址
                            typesTextView.setText(jsonObject.optString("ejgkxz")); //二级归口

                            //设置头像
                            LMApplication.decodeBase64Image(circleImageView,jsonObject.optString("zp"),R.mipmap.default_head);
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the labels keep their previous
                            // text.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

//加载数据
	public void loadLeaveDetail() {
		Map<String, String> parameters = new HashMap<String, String>(); //设置请求参数集合
        parameters.put("id", this.getIntent().getStringExtra("id")); //添加一个id参数  用于获取当前请假详情
		HttpHelper.requestPost(QinJiaXiangQingActivity.this, "请假详情", "app/qj/getQjById", parameters, "正在加载", new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int resultCode, String datas) {
				// The flag is read and cleared before the result is checked, so an error or a
				// malformed body also drops the pending cancel instead of leaving it for the next
				// reload from onResume.
				boolean doCancel = cancelAfterLoad;
				cancelAfterLoad = false;
				switch (resultCode) {
					case 2:
					case 3:
						//弹出对话框，显示错误信息
						MessageDialog dialog = MessageDialog.create(QinJiaXiangQingActivity.this);
						dialog.setMessage(datas);
						// The confirm button only closes the dialog; the page keeps whatever it
						// showed before.
						dialog.addConfirmButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						dialog.show();
						break;
					case 1:
						//解析数据
						try {
                            JSONObject jsonObject = new JSONObject(datas);
                            // Only "1" maps to personal leave (事假); any other value, including a
                            // missing key read as "", shows sick leave (病假).
                            if(jsonObject.optString("qjlx").equals("1")){
                                setTextWithTag(QinJiaXiangQingActivity.this.typeStringLabel, "事假", "事假"); //类型
                            }else{
                                setTextWithTag(QinJiaXiangQingActivity.this.typeStringLabel, "病假", "病假");; //类型
                            }
                            setTextWithTag(QinJiaXiangQingActivity.this.startTimeLabel, jsonObject.optString("kssj"), jsonObject.optString("kssj")); //开始时间
                            setTextWithTag(QinJiaXiangQingActivity.this.endTimeLabel, jsonObject.optString("jssj"), jsonObject.optString("jssj")); //结束时间
                            // Hours are appended without checking, so an "sc" of "8" shows "8小时"
                            // and a missing key shows "小时" alone.
                            QinJiaXiangQingActivity.this.timeLengthLabel.setText(jsonObject.optString("sc")+"小时"); //请假时长

                            // When LMApplication.allNotEmpty rejects the value, the label shows
                            // the placeholder "暂无" instead of going blank.
                            QinJiaXiangQingActivity.this.cityLabel.setText(LMApplication.allNotEmpty(jsonObject.optString("qjqcxzqhmc"))?jsonObject.optString("qjqcxzqhmc"):"暂无"); //前往城市
                            setTextWithTag(QinJiaXiangQingActivity.this.addressLabel, jsonObject.optString("qjqcxxdz"), jsonObject.optString("qjqcxxdz")); //前往地址
                            setTextWithTag(QinJiaXiangQingActivity.this.remarkLabel, jsonObject.optString("qjsy"), jsonObject.optString("qjsy")); //备注信息

                            QinJiaXiangQingActivity.this.opinionLabel.setText(LMApplication.allNotEmpty(jsonObject.optString("shyj"))?jsonObject.optString("shyj"):"暂无意见"); //审核意见

							//设置审核人
                            QinJiaXiangQingActivity.this.reviewerLabel.setText(LMApplication.allNotEmpty(jsonObject.optString("shzgxm"))?jsonObject.optString("shzgxm"):"暂无"); //审核人

                            // "zgshsj" is parsed as a long and passed to formatDate with style 1;
                            // the placeholder is used only when allNotEmpty rejects the value.
                            QinJiaXiangQingActivity.this.reviewTimeLabel.setText(LMApplication.allNotEmpty(jsonObject.optString("zgshsj"))?LMApplication.formatDate(Long.parseLong(jsonObject.optString("zgshsj")),1):"暂无"); //审核时间

                            //审核状态  0:专干待审核 1:请假审核完成  2:乡镇街道审核不通过 3:区县审核通过 4:区县审核不通过 5：乡镇街道待审核 6：专干审核不通过
                            QinJiaXiangQingActivity.this.auditState = jsonObject.optString("shzt");
                            // A cancel tap reloads the detail first, so this check sees the status
                            // the server has now. Only status "0" (awaiting the specialist's
                            // review) leads to the cancel request.
                            if (doCancel) {
                                // Only status "0" sends the cancel; both other branches show the
                                // same toast saying the record has already been reviewed.
                                if("0".equals(auditState)){
                                    cancelLeaveRequest();
                                }else if("5".equals(auditState)){
                                    Toast.makeText(QinJiaXiangQingActivity.this, "该记录已经被审核，不可以进行撤销操作！", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(QinJiaXiangQingActivity.this, "该记录已经被审核，不可以进行撤销操作！", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Each case sets the status text and colour, then the visibility of
                            // three parts. The shenhe block is hidden only in status 0. For user
                            // type "1", the shegong group shows only in status 0. For other users,
                            // the xidu group shows in 0, 2, 4 and 6 and the right title button in
                            // 1, 3 and 5, so those two never show together. A value outside 0 to 6
                            // leaves the status text and the visibility unchanged.
                            switch (Integer.parseInt(auditState)) {
                                case 0:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("专干待审核");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#e8a54c"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.VISIBLE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);

                                        // Hidden again explicitly because an earlier load in
                                        // status 1, 3 or 5 may have shown it, and this page
                                        // reloads on every resume.
                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(false); //不显示右上按钮  只显示底部两个
                                    }

                                    break;
                                case 1:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("请假审核完成");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#15c294"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        // Set to GONE rather than left alone because an earlier
                                        // load in status 0 may have shown the group.
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(true); //显示右上按钮  不显示底部两个
                                    }

                                    break;
                                case 2:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("乡镇街道审核不通过");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#c21915"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(false); //不显示右上按钮  只显示底部两个
                                    }

                                    break;
                                case 3:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("区县审核通过");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#15c294"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(true); //显示右上按钮  不显示底部两个
                                    }

                                    break;
                                case 4:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("区县审核不通过");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#c21915"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(false); //不显示右上按钮  只显示底部两个
                                    }

                                    break;
                                case 5:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("乡镇街道待审核");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#15c294"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.GONE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(true); //显示右上按钮  不显示底部两个
                                    }

                                    break;
                                case 6:
                                    QinJiaXiangQingActivity.this.statusLabel.setText("专干审核不通过");
                                    QinJiaXiangQingActivity.this.statusLabel.setTextColor(Color.parseColor("#c21915"));

                                    QinJiaXiangQingActivity.this.findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    if(LMApplication.getUserType().equals("1")){
                                        QinJiaXiangQingActivity.this.findViewById(R.id.shegongLinearLayout).setVisibility(View.GONE);
                                    }else{
                                        QinJiaXiangQingActivity.this.findViewById(R.id.xiduLinearLayout).setVisibility(View.VISIBLE);

                                        QinJiaXiangQingActivity.this.mainTitleBar.setRightRelativeLayoutVisibility(false); //不显示右上按钮  只显示底部两个
                                    }

                                    break;
                            }
                        } catch (JSONException e) {
                            // Only the JSONObject constructor throws here, so a parse failure
                            // leaves the earlier content and auditState unchanged; because the
                            // flag was already cleared, any pending cancel is dropped.
                            e.printStackTrace();
                        }
						break;
				}
			}
		});
	}

//设置显示文本，并设置到控件tag属性
	public void setTextWithTag(TextView label, String text, String tag) {
        // The tag keeps a copy of the shown value, so code that reads the view's tag gets it
        // without parsing the text; every call in this class passes the same string for both
        // arguments.
        label.setText(text);
		label.setTag(tag);
	}


	//撤销请假
	public void cancelLeaveRequest() {
		// Reached only from the detail callback after a fresh status "0", never straight from a
		// tap.
		Map<String, String> parameters = new HashMap<String, String>(); //设置请求参数集合
		parameters.put("id", QinJiaXiangQingActivity.this.getIntent().getStringExtra("id")); //获取请假id 用于传递给服务器 作为查询参数

		HttpHelper.requestPost(QinJiaXiangQingActivity.this, "撤销请假", "app/qj/qjcx", parameters, "正在加载", new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int resultCode, String datas) {
				switch (resultCode) {
					case 2:
					case 3:
						//弹出对话框，显示错误信息
                        MessageDialog dialog = MessageDialog.create(QinJiaXiangQingActivity.this);
						dialog.setMessage(datas);
						dialog.addConfirmButton("确定", null);
						dialog.show();
						break;
					case 1:
						//弹出对话框，显示返回信息，确定后关闭页面
						MessageDialog dialog1 = MessageDialog.create(QinJiaXiangQingActivity.this);
						dialog1.setMessage(datas);
						// On success the page closes once the user confirms the server's message;
						// on errors the dialog's button is null and the page stays open.
						dialog1.addConfirmButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								QinJiaXiangQingActivity.this.finish();
							}
						});
						dialog1.show();
						break;
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

					// 撤销
			case R.id.btnCancel:
                // Setting the flag before reloading routes the decision through the fresh status;
                // the check in the detail callback then sends the cancel or shows a toast.
                cancelAfterLoad = true;
                loadLeaveDetail();
				break;

					//修改
			case R.id.btnAlter:
				// Opens the edit screen with the same "id"; this page stays on the stack and
				// reloads in onResume when the user returns.
				Intent intent = new Intent(QinJiaXiangQingActivity.this, ShenQinQinJiaActivity.class);
                intent.putExtra("id", QinJiaXiangQingActivity.this.getIntent().getStringExtra("id"));
				startActivity(intent);
				break;

			//专干	提交
			case R.id.btnSugg:
				Intent intent2 = new Intent(QinJiaXiangQingActivity.this, ShenHeActivity.class);
				intent2.putExtra("id", QinJiaXiangQingActivity.this.getIntent().getStringExtra("id"));	//传递数据id
                // Both review buttons open ShenHeActivity with the same "id"; only the "type"
                // extra, "qj5" here and "qj6" below, tells it which button was tapped.
                intent2.putExtra("type", "qj5");
				startActivity(intent2);
				// This page finishes right after starting the review screen, so going back from
				// that screen does not return here.
				QinJiaXiangQingActivity.this.finish();
				break;

			//复核不通过
			case R.id.btnRefuse:
				Intent intent3 = new Intent(QinJiaXiangQingActivity.this, ShenHeActivity.class);

				intent3.putExtra("id", QinJiaXiangQingActivity.this.getIntent().getStringExtra("id"));	//传递数据id
                intent3.putExtra("type", "qj6"); //记录类型
				startActivity(intent3);
				QinJiaXiangQingActivity.this.finish();
				break;

			default:
				break;
		}
	}
					}
