/*
 * Binds cursor rows into list items that each carry a checkbox. The check state of every row is
 * kept in a boolean array indexed by cursor position, not in the views. `setListCheckItem` must
 * size that array before any check call has an effect; until then every setter does nothing and
 * `getCheckedState` returns false. Changes made with `needNotify` set are passed to the registered
 * listener, which marks the `ListView` item and refreshes the action bar.
 */
package com.almero.app.calculator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.almero.app.calculator.R;

public class SkyEngCalc_MultiCheckAdapter extends SimpleCursorAdapter {

	/**
	 * Check state per cursor position. It stays null until `setListCheckItem` gets a positive
	 * count, and only that method replaces it.
	 */
	boolean[] mIsMultiCheckedItems;
	private SkyEngCalc_MultiCheckListener mCheckStateListener;

	public SkyEngCalc_MultiCheckAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		
	}

	public void setListCheckItem(int nListCount) {
		// A count of zero or less keeps any earlier array. A positive count replaces it with a
		// fresh array, which clears every check.
		if (nListCount > 0) mIsMultiCheckedItems = new boolean[nListCount];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		setListItemResultText(context, view, cursor);
		// The base class fills the mapped columns first, so the result text and checkbox state
		// written afterwards take precedence.
		setCheckBox(context, view, cursor.getPosition());
	}

	private void setListItemResultText(Context context, View view,Cursor cursor) {

		TextView resultTextView = (TextView)view.findViewById(R.id.ListItemResult);
		if(resultTextView != null) {
			int column_index = cursor.getColumnIndexOrThrow("disp_result");
			String result = cursor.getString(column_index);
			String resultStr = null;

			// An empty result is shown as is; otherwise it is prefixed, so "42" is shown as "=
			// 42".
			if(result.length() == 0) {
				resultStr = String.format("%s", result);
				setViewText(resultTextView, resultStr);
			} else {
				resultStr = String.format("= %s", result);
				setViewText(resultTextView, resultStr);
			}
		}
	}

	private void setCheckBox(Context mContext, View view , final int nPos) {
		CheckBox checkBoxView = (CheckBox)view.findViewById(R.id.checkbox);
		if (checkBoxView != null) {
			view.findViewById(R.id.checkbox_layout).setVisibility(View.VISIBLE);
			checkBoxView.setVisibility(View.VISIBLE);
			// Clicks do not toggle the box directly; its state comes from the key listener below
			// and from the array on each bind.
			checkBoxView.setClickable(false);
			checkBoxView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
						// Pressed feedback comes on key down and the toggle on key up, so one
						// press flips the state once; returning true consumes both events.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							v.setPressed(false);
							setChecked(nPos,!(getCheckedState(nPos)),true);
						} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
							v.setPressed(true);
						}
						return true;
					}
					return false;
				}
			});
			// Views are reused across positions, so the box is reset from the array on every bind.
			if (mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0) {
				checkBoxView.setChecked(mIsMultiCheckedItems[nPos]);
			}
		}
	}

	public void setChecked(int position, boolean needNotify) {
		if (mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0) {
			// Flips the stored value rather than setting it, so two calls on the same position
			// cancel out.
			mIsMultiCheckedItems[position] = !mIsMultiCheckedItems[position];
			if (needNotify && mCheckStateListener != null) mCheckStateListener.onChangedCheckState(position, mIsMultiCheckedItems[position]);
		}
	}

	public void setChecked(int position, boolean checkState, boolean needNotify) {
		if (mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0) {
			mIsMultiCheckedItems[position] = checkState;
			if (needNotify && mCheckStateListener != null) mCheckStateListener.onChangedCheckState(position, mIsMultiCheckedItems[position]);
		}
	}
	
	public void setCheckedAll (boolean checkState, boolean needNotify) {
		if (mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0) {
			for ( int i = 0 ; i < mIsMultiCheckedItems.length ; i++ ) {
				mIsMultiCheckedItems[i] = checkState;
				// With `needNotify` set, the listener hears one callback per row, so an array of
				// 20 gives 20 callbacks.
				if (needNotify && mCheckStateListener != null) mCheckStateListener.onChangedCheckState(i, mIsMultiCheckedItems[i]);
			}
		}
	}

	public boolean getCheckedState(int position) {
		return ((mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0)? mIsMultiCheckedItems[position] : false );
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so the `ListView` treats no row as clickable, and checks
		// change only through this adapter's setters.
		return false;
	}

	public void setOnChangedCheckStateListener(SkyEngCalc_MultiCheckListener Checklistener) {
		mCheckStateListener = Checklistener;
	}

	/*--------------------------------------------------------------
	 * CheckBox Only function.
	 *--------------------------------------------------------------*/
	public void refreshCheckBoxView(int nPos, boolean state) {
		// This builds a new view for the position rather than the one on screen, so what the user
		// sees changes only when `notifyDataSetChanged` rebinds rows from the array.
		View view = super.getView(nPos, null, null);
		CheckBox checkBoxView = (CheckBox)view.findViewById(R.id.checkbox);
		if (mIsMultiCheckedItems != null && mIsMultiCheckedItems.length > 0) {
			mIsMultiCheckedItems[nPos] = state;
			checkBoxView.setChecked(mIsMultiCheckedItems[nPos]);
		}

		super.notifyDataSetChanged();
	}



}
