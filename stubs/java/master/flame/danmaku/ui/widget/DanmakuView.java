/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry): the
 * danmaku view for the layouts (R.id.sv_danmaku). prepare() takes the parser's danmakus and
 * reports prepared() on the main thread; after start() its timer runs and each danmaku scrolls
 * from right to left across the view, on rows, from its time for DURATION ms. show()/hide()
 * switch the drawing on and off (isShown() reports it); getDanmakuCount() counts the danmakus
 * it holds.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

	/** How long a danmaku takes to cross the view, in ms. */
	private static final long DURATION = 4000;
	private static final long FRAME = 40;

	private final Danmakus mDanmakus = new Danmakus();
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback mCallback;
	private volatile boolean mStarted;
	private volatile boolean mDanmakuVisible = true;
	private long mStartTime;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void prepare(BaseDanmakuParser parser) {
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		for (BaseDanmaku item : parser.getDanmakus().items()) {
			mDanmakus.addItem(item);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	@Override
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mStarted = true;
		postInvalidate();
	}

	@Override
	public void show() {
		mDanmakuVisible = true;
		postInvalidate();
	}

	@Override
	public void hide() {
		mDanmakuVisible = false;
		postInvalidate();
	}

	@Override
	public boolean isShown() {
		return mDanmakuVisible && super.isShown();
	}

	@Override
	public long getCurrentTime() {
		return mStarted ? SystemClock.uptimeMillis() - mStartTime : 0;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		mDanmakus.addItem(item);
		postInvalidate();
	}

	public int getDanmakuCount() {
		return mDanmakus.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mStarted || !mDanmakuVisible) {
			return;
		}
		long now = getCurrentTime();
		mTimer.update(now);
		if (mCallback != null) {
			mCallback.updateTimer(mTimer);
		}
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		float defaultSize = 25 * getResources().getDisplayMetrics().density;
		int width = getWidth();
		int row = 0;
		long next = Long.MAX_VALUE;
		Set<String> onScreen = new HashSet<String>();
		for (BaseDanmaku item : mDanmakus.items()) {
			long age = now - item.time;
			if (age < 0) {
				next = Math.min(next, -age);
				continue;
			}
			if (age > DURATION || item.text == null
					|| (config.duplicateMergingEnabled && !onScreen.add(item.text))) {
				continue;
			}
			float size = item.textSize > 0 ? item.textSize : defaultSize;
			mPaint.setTextSize(size);
			float textWidth = mPaint.measureText(item.text);
			float x = width - (width + textWidth) * age / DURATION;
			float lineHeight = size + 2 * item.padding;
			int rows = Math.max(1, (int) (getHeight() / lineHeight));
			float y = (row++ % rows) * lineHeight + item.padding + size;
			if (config.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(config.danmakuStyleValue);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(item.text, x, y, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(item.textColor);
			canvas.drawText(item.text, x, y, mPaint);
		}
		if (row > 0) {
			postInvalidateDelayed(FRAME);
		} else if (next != Long.MAX_VALUE) {
			postInvalidateDelayed(next);
		}
	}
}
