/*
 * Extends ScrollView to report the scroll position to an OnScrollListener while the user touches
 * it. Every touch event first passes the current offset to the listener directly. A move event
 * also sends a SCROLL message 5 ms later, so the listener gets the offset again after the scroll
 * has moved. An up event delivers SCROLL_END at once. The handler is created along with the view
 * and uses the looper of the thread that builds the view.
 */
package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class RefreshScrollView  extends ScrollView {
    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * SCROLL reads getScrollY again when the delayed message arrives, instead of using a value
     * stored when the message was sent.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if (msg == null) {
                return;
            }
            int scrollY;
            switch(msg.what){
                case SCROLL_END:
                    if (onScrollListener != null) {
                        onScrollListener.onScrollEnd();
                    }
                    break;
                case SCROLL:
                    scrollY = getScrollY();
                    if(lastScrollY != scrollY){
                        lastScrollY = scrollY;
                    }
                    if (onScrollListener != null) {
                        onScrollListener.onScroll(scrollY);
                    }

                    break;
            }
        };
    };


    private final static int SCROLL_END = 200;
    private final static int SCROLL = 201;
    // 滑动scrollview时，距离上次移动到位置
    private int lastScrollY;
    // 按下时的坐标
    private int downY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int y = downY;
        int movey;
        if(onScrollListener!= null){
            // Runs before the action is checked, so the listener gets the offset on every event,
            // including down, and lastScrollY is updated.
            onScrollListener.onScroll(lastScrollY = this.getScrollY());
        }

    Message msg = Message.obtain();
    // 根据Touch 的 不同状态来发送相应的消息
    switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 获取按下时的坐标
            y = downY = (int) ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            int y2 = (int) ev.getY();
            if(y == y2){
                Log.d("move y", "y==y2");
            }
            int scrolly = getScrollY();
            // Positive when the finger ends lower than where it was pressed: a press at 300 and a
            // release at 420 give 120. The value is only logged.
            movey = y2 - y;
            Log.e("move y", "move scrolly = " + scrolly + "; movey = " + movey + "; rawy = " + (int) ev.getRawY());

            // 抬起时，发送scroll_end的消息
            msg.what = SCROLL_END;
            // Called directly instead of being sent, so onScrollEnd runs before super.onTouchEvent
            // handles the up event.
            handler.handleMessage(msg);
            break;
        case MotionEvent.ACTION_MOVE:
            msg.what = SCROLL;
            handler.sendMessageDelayed(msg, 5);
            break;

        default:
            break;
    }
        return super.onTouchEvent(ev);
    }

    /**
     * onScroll receives the vertical offset from getScrollY. onScrollEnd is called once for each
     * ACTION_UP.
     */
    public interface OnScrollListener{
        public void onScroll(int scrollY);
        public void onScrollEnd();
    }
}
