/*
 * List with a pull-down header for refreshing and a footer for loading more. onTouchEvent tracks
 * finger movement: at the top it grows the header's wrapper height, and at the bottom it measures
 * the upward drag. On release it starts a refresh or a load and calls the IXListViewListener. The
 * mRefreshing and mLoading flags stay set until the owner calls stopRefresh or stopLoadMore. While
 * set, they block a new refresh or load, and each flag's progress view stays shown.
 */
package com.jalvarel.common.view;

import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.liabarcarandroid.R;
import com.jalvarel.common.util.Tools;

/**
 * 下拉刷新、上拉加载更多的列表
 * 头部(xlistview_header)是第0行，所以数据从第1行开始；底部(xlistview_footer)点击或上拉时加载更多
 */
public class XListView extends ListView {
	/**
	 * A drag of 90 px grows the header by 50 px (90 / 1.8).
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	/**
	 * In pixels, measured from the ACTION_DOWN point.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离加载更多

	private IXListViewListener mListener;
	/**
	 * Its height starts at 0. With bottom gravity, raising it reveals the inner header from the
	 * bottom edge up.
	 */
	private LinearLayout mHeaderView; // 头部外层，用高度控制显示
	private View mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;
	private View mFooterView, mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad, mFooterAdded, mRefreshing, mLoading;
	/**
	 * -1 means no gesture is being tracked.
	 */
	private float mLastY = -1, mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Unspecified specs give the header's natural height, which is also the refresh threshold.
		// If it measures 0, 60 dp is used, for example 180 px at density 3.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = header.getMeasuredHeight();
		if (mHeaderHeight <= 0) mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, and always at position 0, above the data rows.
		addHeaderView(mHeaderView, null, false);
		setHeaderState(false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Starts with the footer content hidden and the load state reset.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以加载更多(显示底部) */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Only the inner content is hidden; the footer row itself stays in the list.
		mFooterView.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
		stopLoadMore();
		// Taps trigger a load only while loading is enabled.
		mFooterView.setOnClickListener(enable ? new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		} : null);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 刷新结束 */
	public void stopRefresh() {
		// The update time is written only when a refresh was running, but the header collapses in
		// every case.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderTime.setText(Tools.sdf.format(new Date())); // 最后更新时间
		}
		setVisibleHeight(0);
		setHeaderState(false);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.listview_footer_ts1);
	}

	private void startLoadMore() {
		// Ignores repeated triggers until stopLoadMore, and never overlaps a load with a refresh.
		if (mLoading || mRefreshing || !mEnablePullLoad) return;
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListener != null) mListener.onLoadMore();
	}

	private void setVisibleHeight(int height) {
		ListView.LayoutParams lp = (ListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped, so dragging back up collapses the header but never gives a negative height.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	/** 头部提示：ready 松开即刷新 */
	private void setHeaderState(boolean ready) {
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		// Turns the arrow 180° once releasing would refresh.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(mRefreshing ? R.string.listview_header_ts3 : (ready ? R.string.listview_header_ts2 : R.string.listview_header_ts1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets the start point if the gesture arrived without an ACTION_DOWN.
		if (mLastY == -1) mLastY = mDownY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the list is at the top. Once it is partly open, upward
			// moves shrink it too.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// 下拉显示头部
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				// Ready once the open height is greater than the header's natural height.
				setHeaderState(getVisibleHeight() > mHeaderHeight);
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1) {
				// 到底部后上拉：提示松开加载更多
				mFooterHint.setText(mDownY - mLastY > PULL_LOAD_MORE_DELTA ? R.string.listview_footer_ts2 : R.string.listview_footer_ts1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold: the header stays open at its natural height until
			// stopRefresh.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && getVisibleHeight() > mHeaderHeight) {
				mRefreshing = true;
				setVisibleHeight(mHeaderHeight);
				setHeaderState(false);
				if (mListener != null) mListener.onRefresh();
			} else if (!mRefreshing) {
				setVisibleHeight(0);
				// 到底部后继续上拉，加载更多
				if (getLastVisiblePosition() == getCount() - 1 && mDownY - ev.getRawY() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else if (!mLoading) {
					mFooterHint.setText(R.string.listview_footer_ts1);
				}
			}
			// Clears tracking so the next gesture starts fresh.
			mLastY = mDownY = -1;
			break;
		}
		// Always passed on so normal scrolling and row clicks still work.
		return super.onTouchEvent(ev);
	}

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
