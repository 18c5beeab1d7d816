/*
 * Turns touches in the right-hand checkbox column of a `ListView` into a drag that checks or
 * unchecks a run of rows. A touch down there records the row under the finger and a target state,
 * the opposite of that row's current state. As the finger leaves each row's vertical band, every
 * row passed is set to that state through the adapter. When registered on the adapter,
 * `onChangedCheckState` mirrors each change into the `ListView` and asks the hosting `Context`,
 * which must implement `Callback`, to update its action bar. While the list flings, no new drag
 * starts, and touches outside the column fall through to the list.
 */
package com.almero.app.calculator.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almero.app.calculator.R;

public class SkyEngCalc_MultiCheckListener implements View.OnTouchListener, AbsListView.OnScrollListener {

	private static final String TAG = "SkyEngCalc_MultiCheckListener";

	private final Context mContext;
	private final ListView mListView;
	private final SkyEngCalc_MultiCheckAdapter mAdapter;

	/**
	 * Row where the drag began. A touch down outside the column sets it to `INVALID_POSITION`, and
	 * the move and up handling then skips writing checks.
	 */
	private int mStartItemPosition;
	/**
	 * Last row the drag has reached; it is written when the finger leaves its band or lifts.
	 */
	private int mItemPositionToCheck;
	/**
	 * Target state for every row in the current drag, fixed at touch down.
	 */
	private boolean mCheckState;
	private boolean mScrollable;
	private boolean mIsScrolling;
	private boolean mDragable;
	private Resources mResources;
	/**
	 * Recomputed on each touch from the screen width, not the list's width.
	 */
	private int mListViewScrollRange;
	/**
	 * The current row's vertical band, widened by the divider size on each side.
	 */
	private int mBorderTop;
	private int mBorderBottom;

	private enum OUT_OF_BORDER_DIRECTION {
		UP,
		DOWN
	}

	private OUT_OF_BORDER_DIRECTION mDirection;

	private int mFirstVisiblePosition;
	private final Callback mCallBack;
	private int mLayoutDividerSize;

	public SkyEngCalc_MultiCheckListener(Context context, ListView listView, SkyEngCalc_MultiCheckAdapter adapter) {
		mContext = context;
		mListView = listView;
		mAdapter = adapter;
		mScrollable  = true;
		mIsScrolling = false;
		mDragable = false;
		mResources = mContext.getResources();
		// The cast throws `ClassCastException` if the context does not implement `Callback`.
		mCallBack = (Callback)context;
		
		mLayoutDividerSize = (int)mResources.getDimension(R.dimen.listview_divider_size);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int checkBoxWidth    = (int)mResources.getDimension(R.dimen.listview_checkbox_width);
		int deviceWidth      = mResources.getDisplayMetrics().widthPixels;
		// Only x beyond the screen width minus the checkbox width counts as a checkbox touch; e.g.
		// 1080 - 120 accepts x > 960.
		mListViewScrollRange = deviceWidth - checkBoxWidth;

		if (event.getX() > mListViewScrollRange ) {
			// Cleared here so that a later move outside the column during this gesture is turned
			// into a cancel.
			mScrollable = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				Log.w(TAG, "ACTION_DOWN");
				if (!mIsScrolling) {
					mDragable = true;
					int startYPosition = (int)event.getY();
					Log.w(TAG, "startYPosition = " + mStartItemPosition);
					mStartItemPosition       = mListView.pointToPosition(0, startYPosition);
					Log.w(TAG, "startItemPosition = " + mStartItemPosition);
					if (mStartItemPosition != AdapterView.INVALID_POSITION) {
						mFirstVisiblePosition = mListView.getFirstVisiblePosition();

						Log.w(TAG, "firstVisiblePosition = " + mFirstVisiblePosition);

						if (mFirstVisiblePosition != AdapterView.INVALID_POSITION) {
							// Child views are indexed from the first visible row, so position 12
							// with first visible 10 is child 2.
							View view = mListView.getChildAt(mStartItemPosition - mFirstVisiblePosition);
							if (view == null) {
								Log.w(TAG, "Child View => null");
								break;
							}
							setBorder(view);
							view.setPressed(true);
							view.playSoundEffect(SoundEffectConstants.CLICK);
							if (mAdapter != null) {
								mCheckState = !mAdapter.getCheckedState(mStartItemPosition);
							}
							mItemPositionToCheck = mStartItemPosition;

						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				Log.w(TAG, "ACTION_MOVE");
				if (mDragable && (mStartItemPosition != AdapterView.INVALID_POSITION)) {
					int     curY      = (int)event.getY();

					mFirstVisiblePosition = mListView.getFirstVisiblePosition();

					View    itemView  = mListView.getChildAt(mItemPositionToCheck-mFirstVisiblePosition);
					boolean curCheckState = mAdapter.getCheckedState(mItemPositionToCheck);

					// Inside the current row's band nothing is written; the row only gets pressed
					// feedback when it does not yet hold the target state.
					if (isInBorder(curY)) {

						if (curCheckState == mCheckState) {
							break;
						} else if (itemView != null) {
							itemView.setPressed(true);
						}

					} else if (!isInBorder(curY)) {

						changeBorder(curY);

						// The row being left is written before moving on, so even a crossing into
						// the next row commits it.
						if (mAdapter != null) mAdapter.setChecked(mItemPositionToCheck, mCheckState , true);

						int curItemPosition = mListView.pointToPosition(0, curY);

						if (curItemPosition != AdapterView.INVALID_POSITION) {

							mDirection = getDirection(curItemPosition);

							if (mAdapter != null) {
								if (mDirection == OUT_OF_BORDER_DIRECTION.DOWN) {
									// Fills rows skipped between the last row and the current one,
									// because a fast move can jump several rows per event; e.g.
									// going from 3 to 7 writes 4, 5 and 6.
									if (mItemPositionToCheck != curItemPosition - 1) {
										for (int i = mItemPositionToCheck + 1; i < curItemPosition; i++) {
											mAdapter.setChecked(i, mCheckState , true);
										}
									}
								} else {
									if (mItemPositionToCheck != curItemPosition + 1) {
										for (int i = mItemPositionToCheck - 1; i > curItemPosition; i--) {
											mAdapter.setChecked(i, mCheckState , true);
										}
									}
								}
							}
							// The current row is not written yet; that happens when the finger
							// leaves its band or lifts.
							mItemPositionToCheck = curItemPosition;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL : {
				break;
			}
			case MotionEvent.ACTION_UP : {
				Log.w(TAG, "ACTION_UP");
				if (mStartItemPosition != AdapterView.INVALID_POSITION) {
					// The last reached row is written on release, so a tap without movement
					// toggles the start row.
					if (mAdapter != null) mAdapter.setChecked(mItemPositionToCheck, mCheckState , true);
					mDragable = false;
					mScrollable = true;
				}
				break;
			}
			}
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Returning true while not flinging consumes the down event; during a fling it falls
			// through to the list.
			mStartItemPosition = AdapterView.INVALID_POSITION;
			mScrollable = true;
			if (!mIsScrolling) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			mDragable = false;
			if (!mScrollable) {
				// Since false is returned, the list receives this move as a cancel once a gesture
				// has touched the column, which stops its scrolling.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			if ((mStartItemPosition != AdapterView.INVALID_POSITION) && (mAdapter != null)) {
				// A drag that strays out of the column still commits its last reached row.
				mAdapter.setChecked(mItemPositionToCheck, mCheckState , true);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL : {
			break;
		}
		case MotionEvent.ACTION_UP : {
			mDragable = false;
			mScrollable = true;
			break;
		}
		}
		return false;
	}

	public OUT_OF_BORDER_DIRECTION getDirection(int curItemPosition) {
		// Equal positions count as UP; e.g. reaching 5 from 8 also gives UP.
		return ((curItemPosition - mItemPositionToCheck > 0) ? OUT_OF_BORDER_DIRECTION.DOWN : OUT_OF_BORDER_DIRECTION.UP);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Not Used
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only flinging counts as scrolling; idle and finger-driven scrolling both clear the flag.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mIsScrolling = true;
		} else {
			mIsScrolling = false;
		}
	}

	public void onChangedCheckState (int nPos, boolean bChecked) {
		setItemChecked(nPos, bChecked);
	}

	protected void setItemChecked(int position, boolean bChecked) {
		if (mListView != null) {
			mListView.setItemChecked(position, bChecked);
			mCallBack.updateActionBar();
		}
	}

	public interface Callback {
		public void updateActionBar();
	}

	public boolean isInBorder(int curY) {
		// Bounds are strict, so a y exactly on a band edge counts as outside.
		return ((mBorderTop < curY && curY < mBorderBottom) ? true : false);
	}

	public void changeBorder(int y) {
		int itemPosition = mListView.pointToPosition(0, y);
		// Uses the first visible row saved by the last down or move. A y over no row gives
		// position -1, so no child is found and the band stays unchanged.
		View itemView = mListView.getChildAt((itemPosition - mFirstVisiblePosition));

		if (itemView != null) {
			setBorder(itemView);
		}
	}

	public void setBorder(View itemView) {
		if (itemView != null) {
			int top        = itemView.getTop();
			int bottom     = itemView.getBottom();
			// Widening by the divider size keeps a finger resting on the divider between rows from
			// counting as leaving the row.
			mBorderTop     = top - mLayoutDividerSize;
			mBorderBottom  = bottom + mLayoutDividerSize;
		}
	}

}
