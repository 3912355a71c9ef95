/*
 * A Button that counts down once started: it disables itself, shows the remaining whole seconds
 * followed by suffixText, and when the count runs out it restores its original text and enables
 * itself again. A java.util.Timer fires every second on its own thread and only posts a message,
 * while the Handler updates the counter and the text. saveState and restoreState carry the
 * remaining time across the view's destruction through the static LMApplication.timestamps map,
 * and subtract the time that passed in between.
 */
package com.fenvirex.TimeButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.fenvirex.LMApplication.LMApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button {


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the button; ticks are routed through it because setText must not be called from the timer
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler;
    //倒计时间
    public long durationMillis = 60000L;
    //后缀字符
    public String suffixText = "秒后重新获取";
    //按钮原始文字
    public String originalText;
    //剩余时间
    public long remainingMillis;


    public TimerTask timerTask;
    public Timer timer;

    public TimeButton(Context context) {
        super(context);
        new HashMap<>();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // The text is shown before the decrement, so with 60000 ms the ticks show 60 down
                // to 0, and the tick after 0 takes the count to -1000 and ends the countdown.
                setText(remainingMillis / 1000 + suffixText);

                remainingMillis -= 1000;
                Log.e("TimeButton",getText().toString());
                if(remainingMillis < 0) {
                    setEnabled(true);
                    setText(originalText);
                    stopTimer();
                }

            }
        };
        originalText = getText().toString();
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        new HashMap<>();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                setText(remainingMillis / 1000 + suffixText);

                remainingMillis -= 1000;
                Log.e("TimeButton",getText().toString());
                if(remainingMillis < 0) {
                    setEnabled(true);
                    setText(originalText);
                    stopTimer();
                }
            }
        };
        // Read after super has applied the attributes, so text set in the layout is what gets
        // restored.
        originalText = getText().toString();
    }


    /**
     * A fresh Timer and TimerTask are built on each call, because a cancelled Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice.
     */
    public final void initTimer(){
        remainingMillis = durationMillis;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }



    /**
     * 自销毁状态保存
     */
    public void saveState() {
        if(LMApplication.timestamps == null) {
            LMApplication.timestamps = new HashMap<String, Long>();
        }
        LMApplication.timestamps.put("time", remainingMillis);
        LMApplication.timestamps.put("ctime", System.currentTimeMillis());
        stopTimer();
    }

    /**
     * 自销毁状态恢复
     */
    public void restoreState(Bundle savedInstanceState) {
        if(LMApplication.timestamps == null) {
            return;
        }else if(LMApplication.timestamps.size() > 0){
            long lastTime = LMApplication.timestamps.get("time");
            long ctime = LMApplication.timestamps.get("ctime");
            // Example: 42000 ms saved and restored 5000 ms later leaves 37000 ms, shown as 37; if
            // more time than was saved has passed, the countdown is not resumed.
            long outTime = System.currentTimeMillis() - ctime;
            long remainTime = lastTime - outTime;
            LMApplication.timestamps.clear();
            if(remainTime >= 0){
                initTimer();
                remainingMillis = Math.abs(remainTime);
                timer.schedule(timerTask, 0, 1000);
                this.setText(remainingMillis / 1000 + suffixText);
                this.setEnabled(false);
            }
        }
    }


    public void start() {
        initTimer();
        this.setText(remainingMillis / 1000 + suffixText);
        this.setEnabled(false);
        timer.schedule(timerTask, 0, 1000);
    }

    public final void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null){
            timer.cancel();
        }
        timer =null;
    }
}
