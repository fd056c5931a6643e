package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable channel list that keeps the title of the group at the top pinned as a header; the
 * next group's row pushes it up. A tap on the pinned header folds or unfolds that group. The
 * adapter decides per position through QQHeaderAdapter.
 */
public class IndexChannelListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface QQHeaderAdapter {
		/** 0 no header, 1 header at the top, 2 header pushed up by the row below (last child). */
		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	private QQHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private boolean mHeaderTouched = false;

	public IndexChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			_configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void _configureHeaderView(int firstVisible) {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(firstVisible);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		switch (mAdapter.getQQHeaderState(group, child)) {
		case 1:
			mAdapter.configureQQHeader(mHeaderView, group, child, MAX_ALPHA);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			if (first == null) {
				break;
			}
			int bottom = first.getBottom();
			int y = 0;
			int alpha = MAX_ALPHA;
			if (bottom < mHeaderHeight) {
				y = bottom - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
			}
			mAdapter.configureQQHeader(mHeaderView, group, child, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		_configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = mHeaderVisible && ev.getY() <= mHeaderView.getBottom();
		}
		if (!mHeaderTouched) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
			if (action == MotionEvent.ACTION_UP && mHeaderVisible && ev.getY() <= mHeaderView.getBottom()) {
				_toggleHeaderGroup();
			}
		}
		return true;
	}

	private void _toggleHeaderGroup() {
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			mAdapter.setGroupClickStatus(group, 0);
		} else {
			expandGroup(group);
			mAdapter.setGroupClickStatus(group, 1);
		}
		setSelectedGroup(group);
	}
}
