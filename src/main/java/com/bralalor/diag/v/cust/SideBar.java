/*
 * onDraw sizes the text from the row height and the width and highlights the letter at
 * selectedIndex. onTouchEvent maps each down or move position to a row, stores it and redraws.
 * Lifting or cancelling the touch clears the highlight without a callback.
 */
package com.bralalor.diag.v.cust;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index A-Z beside a list. Touching or sliding over a letter highlights it and
 * reports it once to the ISideBarSelectCallBack; the letters share the view's height equally.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is highlighted, both before any touch and after every release.
     */
    private int selectedIndex = -1;
    private ISideBarSelectCallBack callBack;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division so the rows fill the height exactly; on a 520 px view each row is 20 px.
        float cellHeight = (float) getHeight() / LETTERS.length;
        paint.setTextAlign(Paint.Align.CENTER);
        // The text takes 70% of the row height but never more than 80% of the width, so letters
        // fit a narrow bar.
        paint.setTextSize(Math.min(cellHeight * 0.7f, getWidth() * 0.8f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            paint.setFakeBoldText(i == selectedIndex);
            // Baseline that centres the glyphs in the i-th cell.
            float baseline = cellHeight * i + cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // On a 520 px view, y = 250 gives 250/520*26 = 12.5, which is row 12, the letter
                // M. A point below the view gives 26 or more and is ignored; the cast truncates
                // toward zero, so a point less than one row above the top still maps to A.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Requiring a change stops a slide within one row from reporting the same letter
                // again.
                if (index >= 0 && index < LETTERS.length && index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (callBack != null) {
                        callBack.onSelectStr(index, LETTERS[index]);
                    }
                }
                // Returning true keeps this view receiving the move and up events of the same
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Receives the touched letter and its position in A-Z.
     */
    public interface ISideBarSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }
}
