// Stand-in for the BubbleSeekBar library (com.xw.repo): only the members this app calls.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar over an integer range min..max (min may be negative), holding an android SeekBar
 * (range 0..max-min) as its only child. setProgress and user drags are reported to the
 * OnProgressChangedListener; the end of a drag is reported to getProgressOnActionUp and
 * getProgressOnFinally.
 */
public class BubbleSeekBar extends FrameLayout {

    /**
     * The library's BubbleSeekBar is a View that draws its own track and value bubble; this stub
     * shows no bubble and uses a plain android SeekBar.
     */
    private final SeekBar mSeekBar;
    private int mMin = 0;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    // progressFloat always equals the int progress here; the library can pass a
                    // fractional position for float bars.
                    mListener.onProgressChanged(BubbleSeekBar.this, mMin + progress, mMin + progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    int progress = getProgress();
                    mListener.getProgressOnActionUp(BubbleSeekBar.this, progress, progress);
                    mListener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, true);
                }
            }
        });
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /** A builder holding the current range and progress; build() applies it, without telling the listener. */
    public ConfigBuilder getConfigBuilder() {
        ConfigBuilder builder = new ConfigBuilder();
        builder.min = mMin;
        builder.max = mMin + mSeekBar.getMax();
        builder.progress = getProgress();
        return builder;
    }

    public int getProgress() {
        return mMin + mSeekBar.getProgress();
    }

    /** Moves the bar (kept within min..max) and reports the progress to the listener as not from the user. */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress - mMin);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), getProgress(), false);
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public class ConfigBuilder {
        private int min;
        private int max;
        private int progress;

        public ConfigBuilder min(int min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(int max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public void build() {
            mMin = min;
            mSeekBar.setMax(max - min);
            mSeekBar.setProgress(progress - min);
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
