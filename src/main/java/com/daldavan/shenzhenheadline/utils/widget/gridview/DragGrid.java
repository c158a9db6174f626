/*
 * dispatchTouchEvent records every touch point in lastX and lastY, and the long-click listener
 * starts a drag from there. dragPosition doubles as the drag flag. While it is set, moves reorder
 * the list through DragAdapter.exchange, which also hides the item in its new slot, and
 * dispatchDraw paints a snapshot of the picked item under the finger.
 */
package com.daldavan.shenzhenheadline.utils.widget.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.daldavan.shenzhenheadline.utils.widget.gridview.adapter.DragAdapter;

/**
 * Full-height grid of the chosen channels. A long press picks an item up; it follows the finger
 * and the items move to make room, so the adapter's list takes the new order.
 */
public class DragGrid extends OtherGridView {
    private final Paint paint = new Paint();
    private Bitmap dragBitmap;
    private int dragPosition = INVALID_POSITION;
    private float lastX, lastY, offsetX, offsetY;

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The snapshot is drawn at about 78% opacity (200 of 255).
        paint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a DragAdapter can be reordered; otherwise the long press is left
                // unconsumed.
                if (!(getAdapter() instanceof DragAdapter)) return false;
                dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(dragBitmap));
                // lastX and lastY hold the latest touch, so the offset is where the finger sits
                // inside the item; e.g. a finger at 130 over an item whose left is 100 gives 30,
                // and the snapshot is then drawn at finger x minus 30.
                offsetX = lastX - view.getLeft();
                offsetY = lastY - view.getTop();
                dragPosition = position;
                ((DragAdapter) getAdapter()).setHidePosition(position);
                // Keeps a scrolling parent from taking the move events during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        if (dragPosition == INVALID_POSITION) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) lastX, (int) lastY);
                // Moving outside any item, or over the item already held, changes nothing.
                if (position != INVALID_POSITION && position != dragPosition) {
                    ((DragAdapter) getAdapter()).exchange(dragPosition, position);
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                ((DragAdapter) getAdapter()).setHidePosition(INVALID_POSITION);
                // The grid receives a cancel copy rather than the real up, so it drops its pressed
                // state without firing an item click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                break;
        }
        // Every event during a drag is consumed here, so the grid neither scrolls nor clicks.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, paint);
    }
}
