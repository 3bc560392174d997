/*
 * Main menu activity that sends the user to the settings screen or to CoffeeCup. It holds the
 * preference keys, the text-size limits and the view-mode constants as statics that the other
 * activities share. onCreate reads the device type and the favourites flag from the "Pref"
 * preferences into static flags. Before it starts CoffeeCup, onClick sets the static modeView to
 * favourites or new.
 */
package js.android.coffeecup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Start extends Activity implements
        View.OnClickListener {

    static final String NUM_BACK       = "numBack";
    static final String MODE_BACK      = "modeBack";
    static final String CUR_BACK       = "curBack";
    static final String END_BACK       = "endBack";
    static final String CAT_IND_BACK   = "CatIndBack";
    static final String CUR_VIEW       = "currentBrowsed";
    static final String CUR_CAT_FAV    = "curCatFav";
    static final String CUR_IND_FAV    = "curIndFav";
    static final String CUR_CAT        = "curCat";
    static final String CUR_IND        = "curInd";
    static final String TEXT_SIZE      = "textSize";
    static final String TEXT_SIZE_PIXEL = "textSizePixel";
    static final String TYPE_CLIENT    = "typeDevice";
    static final String FAV_EXIST      = "favExist";

    /**
     * maxTextSize is not final because Setting replaces it with a value based on the label's size.
     */
    static final int  minTextSize = 10;
    static int  maxTextSize = 50;

    static final int  MODE_VIEW_NEW  = 0;
    static final int  MODE_VIEW_FAV  = 1;
    static final int  MODE_VIEW_OLD  = 2;

    /**
     * Static, so the mode chosen in onClick is still set when CoffeeCup starts.
     */
    static int        modeView       = MODE_VIEW_NEW;

    static boolean       good  = false;

    static boolean       favExist      = false;
    Button        mButton_set, mButton_exit, mButton_cup, mButton_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start);
        mButton_set   = (Button) findViewById(R.id.button_set);
        mButton_set.setOnClickListener(this);
        mButton_cup   = (Button) findViewById(R.id.button_cup);
        mButton_cup.setOnClickListener(this);
        mButton_exit = (Button) findViewById(R.id.button_exit);
        mButton_exit.setOnClickListener(this);
        mButton_fav = (Button) findViewById(R.id.button_fav);
        mButton_fav.setOnClickListener(this);

        this.setTitle(R.string.menu);

        SharedPreferences sPref;
        sPref = getSharedPreferences("Pref", MODE_PRIVATE);
        int type = sPref.getInt(TYPE_CLIENT, 0);
        // The flag is true only when the stored type is 1; when the key is missing the default 0
        // makes it false.
        good=(type==1);
        favExist=sPref.getBoolean(FAV_EXIST, false);
        mButton_fav.setEnabled (favExist);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the static flag again each time the menu returns, so the favourites button matches
        // its current value and not the one read in onCreate.
        mButton_fav.setEnabled (favExist);
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        if (v == mButton_exit) {
            this.finish();
        } else if (v == mButton_set) {
            intent = new Intent();
            intent.setClass(this, Setting.class);
            this.startActivity(intent);
        } else {
            // Only the cup and favourites buttons reach this branch; any click other than
            // favourites picks new mode.
            if (v == mButton_fav)
                modeView = MODE_VIEW_FAV;
            else
                modeView = MODE_VIEW_NEW;
            intent = new Intent();
            intent.setClass(Start.this, CoffeeCup.class);
            this.startActivity(intent);
        }
    }

}
