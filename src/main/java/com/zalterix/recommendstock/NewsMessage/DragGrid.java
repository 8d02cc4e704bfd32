package com.zalterix.recommendstock.NewsMessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the user's channels. A long press lifts a channel, which then follows the finger;
 * passing over another cell moves the channel there, and lifting the finger drops it. The
 * adapter must be a UserChannelAdapter. A plain tap still goes to the item click listener.
 */
public class DragGrid extends GridView {

	private int downX;
	private int downY;
	private int touchX;
	private int touchY;
	/** Where the finger held the lifted cell, measured from the cell's top left corner. */
	private int offsetX;
	private int offsetY;
	/** Position of the lifted channel, or INVALID_POSITION when nothing is dragged. */
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startDrag(View view, int position) {
		if (!(getAdapter() instanceof UserChannelAdapter)) {
			return false;
		}
		// Snapshot of the cell, drawn under the finger while the cell itself shows blank.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = view.getDrawingCache();
		dragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
		view.setDrawingCacheEnabled(false);

		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		touchX = downX;
		touchY = downY;
		dragPosition = position;
		((UserChannelAdapter) getAdapter()).setHiddenPosition(position);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				touchX = (int) ev.getX();
				touchY = (int) ev.getY();
				int position = pointToPosition(touchX, touchY);
				if (position != INVALID_POSITION && position != dragPosition) {
					UserChannelAdapter adapter = (UserChannelAdapter) getAdapter();
					adapter.moveChannel(dragPosition, position);
					adapter.setHiddenPosition(position);
					dragPosition = position;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				// Ends the press the grid began before the long press, without a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				break;
			default:
				break;
		}
		return true;
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		((UserChannelAdapter) getAdapter()).setHiddenPosition(-1);
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragPosition != INVALID_POSITION && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
		}
	}
}
