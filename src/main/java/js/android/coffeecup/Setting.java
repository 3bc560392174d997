/*
 * Settings screen for the reading text size: a seek bar adjusts CoffeeCup.textSize, and a label
 * shows the new size and its value in pixels. onCreate loads the size from the "Pref" preferences,
 * clamps it to the Start.minTextSize to Start.maxTextSize range and turns it into a seek bar
 * position. Each bar change runs ShowText, which converts the position back into a size. onPause
 * saves the size under Start.TEXT_SIZE_PIXEL.
 */
package js.android.coffeecup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class Setting extends Activity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    SeekBar	       seekbar;
    TextView	       mTextValue;

    int		       seekbarMax	= 100;

    Button	       mButton_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        mTextValue = (TextView) findViewById(R.id.textSize);
        SharedPreferences sPref;
        sPref = getSharedPreferences("Pref", MODE_PRIVATE);

        // Overwrites the shared static maximum with twice the label's default size, before the
        // label is resized; a 24 px label gives a maximum of 48.
        Start.maxTextSize = (int) (mTextValue.getTextSize() * 2);
        CoffeeCup.textSize = sPref.getFloat(Start.TEXT_SIZE_PIXEL, 0);
        if (CoffeeCup.textSize == 0) {
            // fall back to the older setting stored in dp
            CoffeeCup.textSize = sPref.getFloat(Start.TEXT_SIZE, 0);
            // Converts the stored dp value to pixels, adding 0.5: 16 dp at density 2.0
            // gives 32.5.
            if (CoffeeCup.textSize != 0) {
                DisplayMetrics metrics = getApplicationContext()
                        .getResources().getDisplayMetrics();
                CoffeeCup.textSize = CoffeeCup.textSize
                        * metrics.density + 0.5f;
            }
            else
                CoffeeCup.textSize = mTextValue
                        .getTextSize() * 1.334f;

        }
        // Clamps the loaded or fallback size into the slider's range, so the progress computed
        // below lies between zero and seekbarMax.
        if (CoffeeCup.textSize < Start.minTextSize)
            CoffeeCup.textSize = Start.minTextSize;
        if (CoffeeCup.textSize > Start.maxTextSize)
            CoffeeCup.textSize = Start.maxTextSize;

        mTextValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoffeeCup.textSize);
        mTextValue.setText(getResources().getString(R.string.TextSize)
                + ": "
                + (int) CoffeeCup.textSize);

        seekbar = (SeekBar) findViewById(R.id.seekBar1);
        // Doubles the pixel range, so two progress steps cover one pixel; with minimum 10 and
        // maximum 48, seekbarMax is 76.
        seekbarMax = (Start.maxTextSize - Start.minTextSize) * 2;
        seekbar.setMax(seekbarMax);
        // Maps the size to a position using int arithmetic: a size of 32.5 is cut to 32, then
        // (32-10)*76/38 gives 44.
        seekbar.setProgress(((int) CoffeeCup.textSize - Start.minTextSize) * seekbarMax
                / (Start.maxTextSize - Start.minTextSize));

        mButton_exit = (Button) findViewById(R.id.button_exit);
        mButton_exit.setOnClickListener(this);

        // The listener is attached after setProgress, so that call does not run ShowText and the
        // loaded fractional size is kept.
        seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    void ShowText() {
        // Integer division truncates the result to a whole pixel: progress 39 gives 38*39/76 = 19,
        // so the size is 29, the same as for progress 38.
        CoffeeCup.textSize = (Start.maxTextSize - Start.minTextSize) * seekbar.getProgress()
                / seekbarMax + Start.minTextSize;
        mTextValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoffeeCup.textSize);
        mTextValue.setText(getResources().getString(R.string.TextSize)
                + ": "
                + (int) CoffeeCup.textSize);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ShowText();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Any change to the position updates the preview straight away, including steps that don't
        // come from a drag.
        ShowText();
    }

    @Override
    public final void onClick(View v) {
        if (v == mButton_exit) {
            this.finish();
        }
    }

    /**
     * Stores the current size synchronously each time the screen is left, under the pixel key that
     * onCreate reads first.
     */
    @Override
    public void onPause() {
        SharedPreferences sPref;
        sPref = getSharedPreferences("Pref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putFloat(Start.TEXT_SIZE_PIXEL, CoffeeCup.textSize);
        ed.commit();

        super.onPause();
    }

}
