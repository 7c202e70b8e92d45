// Stand-in for the dynamic_seekbar library's DynamicSeekBarView (a seek bar with an info bubble
// that no registry serves): a SeekBar (0..100) under a TextView that shows the info text.
package vn.n2m.dynamic_seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class DynamicSeekBarView extends LinearLayout {

    private final TextView mInfoText;
    private final SeekBar mSeekBar;

    public DynamicSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInfoText = new TextView(context);
        mInfoText.setGravity(Gravity.CENTER_HORIZONTAL);
        mInfoText.setVisibility(INVISIBLE);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        addView(mInfoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Shows text in the bubble and moves the bar to progress (the listener hears only a change).
     */
    public void setInfoText(String text, int progress) {
        mInfoText.setText(text);
        mInfoText.setVisibility(VISIBLE);
        mSeekBar.setProgress(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        mInfoText.setVisibility(VISIBLE);
    }
}
