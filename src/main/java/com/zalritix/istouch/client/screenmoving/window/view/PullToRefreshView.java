package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

/**
 * Wraps a list or scroll view (its child in the layout). Pulling down at its top far enough to show
 * the whole header and letting go calls OnHeaderRefreshListener; pulling up at its bottom past the
 * footer calls OnFooterRefreshListener. The header or footer stays shown until
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;
	/** The header follows the finger at this fraction of its move. */
	private static final float RESISTANCE = 0.5f;

	private final int mTouchSlop;
	private final View mHeaderView;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mHeaderUpdated;
	private final int mHeaderHeight;
	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mFooterHeight;
	private View mContentView;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private boolean mPulling = false;
	private float mDownY;
	private float mLastY;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderHeight = _measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(1);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = _measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private static int _measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			return _startPull(y);
		default:
			break;
		}
		return false;
	}

	/**
	 * Decides from the move since the finger went down whether a pull starts here.
	 */
	private boolean _startPull(float y) {
		float dy = y - mDownY;
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		if (dy > 0 && mOnHeaderRefreshListener != null && _contentAtTop()) {
			mPullState = PULL_DOWN;
		} else if (dy < 0 && mOnFooterRefreshListener != null && _contentAtBottom()) {
			mPullState = PULL_UP;
		} else {
			return false;
		}
		mPulling = true;
		mLastY = y;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = y;
			mPulling = false;
			return true;
		}
		if (!mPulling && (action != MotionEvent.ACTION_MOVE || !_startPull(y))) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			int top = _setHeaderTopMargin(_headerTopMargin() + (int) ((y - mLastY) * RESISTANCE));
			mLastY = y;
			if (mPullState == PULL_DOWN) {
				_setHeaderState(top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else {
				_setFooterState(-top >= mHeaderHeight + mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (mPullState == PULL_DOWN) {
				if (mHeaderState == RELEASE_TO_REFRESH) {
					_headerRefreshing();
				} else {
					_setHeaderTopMargin(-mHeaderHeight);
				}
			} else {
				if (mFooterState == RELEASE_TO_REFRESH) {
					_footerRefreshing();
				} else {
					_setHeaderTopMargin(-mHeaderHeight);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean _contentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		return false;
	}

	private boolean _contentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			return child == null || child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		return false;
	}

	private int _headerTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Moves the header (and so everything below it); a pull down never goes above the hidden
	 * position, a pull up never below it. Returns the margin set.
	 */
	private int _setHeaderTopMargin(int topMargin) {
		if (mPullState == PULL_DOWN) {
			topMargin = Math.max(topMargin, -mHeaderHeight);
		} else {
			topMargin = Math.min(topMargin, -mHeaderHeight);
		}
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		return topMargin;
	}

	private void _setHeaderState(int state) {
		if (mHeaderState == state) {
			return;
		}
		mHeaderState = state;
		mHeaderImage.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.ic_pulltorefresh_arrow_up
				: R.drawable.ic_pulltorefresh_arrow);
		mHeaderText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private void _setFooterState(int state) {
		if (mFooterState == state) {
			return;
		}
		mFooterState = state;
		mFooterImage.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.ic_pulltorefresh_arrow
				: R.drawable.ic_pulltorefresh_arrow_up);
		mFooterText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_footer_pull_label);
	}

	private void _headerRefreshing() {
		mHeaderState = REFRESHING;
		_setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void _footerRefreshing() {
		mFooterState = REFRESHING;
		_setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * Hides the header again; harmless when no refresh is running.
	 */
	public void onHeaderRefreshComplete() {
		mPullState = PULL_DOWN;
		_setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		if (mHeaderState == REFRESHING) {
			mHeaderUpdated.setText(DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
		}
		mHeaderState = REFRESHING;
		_setHeaderState(PULL_TO_REFRESH);
	}

	/**
	 * Hides the footer again; harmless when no refresh is running.
	 */
	public void onFooterRefreshComplete() {
		mPullState = PULL_UP;
		_setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterState = REFRESHING;
		_setFooterState(PULL_TO_REFRESH);
	}
}
