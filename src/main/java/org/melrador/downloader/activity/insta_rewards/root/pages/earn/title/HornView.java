/*
 * Shows a rotating strip of notices, using two stacked ItemView rows that each hold an HTML
 * message and a time. setDatas swaps the shared items list on a SerialExecutor. A single item is
 * then advanced once. With two or more, a HornTimerStarter is queued on the same executor, so it
 * runs only after the swap. advance walks index round-robin through items and hands the slide to
 * HornSlideInTask on the main thread. onFinishInflate must have run first, because it looks up
 * itemUp and itemDown and creates the HornRotateTask kept in timerTask.
 */
package org.melrador.downloader.activity.insta_rewards.root.pages.earn.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.insta.rewards.R;

import app.earn.title.horn.HornRotateTask;
import app.earn.title.horn.HornSlideInTask;
import app.earn.title.horn.HornTimerStarter;
import app.util.concurrent.SerialExecutor;
import app.util2.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HornView extends LinearLayout {

    /**
     * One notice: htmlInfo is parsed with Html.fromHtml when shown, while time is shown as plain
     * text.
     */
    public static class HornItem {
        public String htmlInfo;
        public String time;

        public HornItem(String htmlInfo, String time) {
            this.htmlInfo = htmlInfo;
            this.time = time;
        }
    }

    public View container;
    public ItemView itemUp;
    public ItemView itemDown;
    public Paint paint;
    public Timer timer;
    public TimerTask timerTask;
    public List<HornItem> items = new ArrayList<>();
    /**
     * Runs list swaps from setDatas one at a time, and keeps the timer start queued behind the
     * swap that triggered it.
     */
    public SerialExecutor poster = new SerialExecutor();
    /**
     * Starts at -1 so that the first advance lands on item 0.
     */
    public int index = -1;

    public static class ItemView extends LinearLayout {
        public TextView contentView;
        public TextView timeView;
        public HornItem data;

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.ir_earn_horn_item, this, true);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            contentView = findViewById(R.id.content);
            timeView = findViewById(R.id.time);
            // Reapplies any data set before the child views were found, since setData skips views
            // that are still null.
            setData(data);
        }

        public HornItem getData() {
            return data;
        }

        public void setData(HornItem data) {
            this.data = data;
            // A null item, or an empty field, leaves the text already shown in place rather than
            // clearing it.
            if (data == null) {
                return;
            }
            if (contentView != null && !TextUtils.isEmpty(data.htmlInfo)) {
                contentView.setText(Html.fromHtml(this.data.htmlInfo));
            }
            if (timeView != null && !TextUtils.isEmpty(data.time)) {
                timeView.setText(this.data.time);
            }
        }
    }

    public static void advance(HornView view) {
        // Does nothing before inflation has found both rows or while the list is empty, which also
        // keeps the modulo below from dividing by zero.
        if (view.itemDown == null || view.itemUp == null || view.items.size() <= 0) {
            return;
        }
        // Pre-increment, then wrap: with three items, index goes -1, 0, 1, 2, 0.
        view.index = ++view.index % view.items.size();
        AndroidUtil.runOnMainThread(new HornSlideInTask(view));
    }

    private String getPreRandomTime() {
        long now = System.currentTimeMillis();
        // Subtracts between one and two hours at random: a factor of 1.5 gives 5400000 ms, so at
        // 14:00:00 the result is 12:30:00 in the device's time zone.
        long pre = now - (long) (3600000 * (1 + Math.random()));
        Date preDate = new Date(pre);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        return f.format(preDate);
    }

    public static String preRandomTimeOf(HornView view) {
        return view.getPreRandomTime();
    }

    public HornView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ir_earn_horn, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(AndroidUtil.toOpaqueColor(0xFFE491));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips its own draw pass by default, and this turns that pass back on.
        setWillNotDraw(false);

        timerTask = new HornRotateTask(this);

        container = findViewById(R.id.container);
        itemUp = findViewById(R.id.item_up);
        itemDown = findViewById(R.id.item_dn);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void setDatas(List<HornItem> datas) {

        poster.execute(new Runnable() {
            @Override
            public void run() {
                items.clear();
                // datas must not be null, since addAll throws on a null collection, and here it
                // would throw inside the executor.
                items.addAll(datas);

                // One item is shown once with no rotation, while an empty list leaves the strip as
                // it was.
                if (items.size() == 1) {
                    advance(HornView.this);
                } else if (items.size() >= 2) {
                    poster.execute(new HornTimerStarter(HornView.this));
                }
            }
        });
    }
}
