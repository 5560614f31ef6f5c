/*
 * Lets the user choose between Chinese ("zh") and English ("en"), stored under the "LANGUAGE"
 * preference. onCreate binds two check-mark images and two tappable rows, sets up the toolbar,
 * then calls init, which reads the stored value and shows the matching check mark. Tapping the row
 * of a language that is not current saves it and restarts MainActivity in a cleared task. Tapping
 * the current language's row does nothing.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.v.ILanguageSwitchV;


public class LanguageSwitchActivity extends AppCompatActivity implements ILanguageSwitchV,
        ToolbarWrapper.OnMenuItemClickListener,
        View.OnClickListener{

    private static Logger logger = LogManager.getLogger(LanguageSwitchActivity.class);

    private ImageView cnCheckImgView;
    private ImageView enCheckImgView;

    private View space1;
    private View space2;

    private String language;

    private ToolbarWrapper toolbarWrapper;

    @Override
    public void setP(IP p) {

    }

    @Override
    public void onMoreMenu() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_language_switch);

        cnCheckImgView = (ImageView) findViewById(R.id.cnCheckImgView);
        enCheckImgView = (ImageView) findViewById(R.id.enCheckImgView);

        space1 = (View) findViewById(R.id.space1);
        space2 = (View) findViewById(R.id.space2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The wrapper gets the application context and the localized page title, and this activity
        // receives its menu and back callbacks.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, getResources().getString(R.string.language_select), false);
        toolbarWrapper.setOnMenuItemClickListener(this);

        space1.setOnClickListener(this);
        space2.setOnClickListener(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs the page name only when info logging is enabled, so the strings are not built
        // otherwise.
        if(logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.language_select));
        }

    }

    private void init(){
        // If nothing is stored, the value is "zh". A stored value other than "zh" or "en" falls to
        // default and leaves both check marks as the layout declares them.
        language = PreferenceUtils.getPrefString(this, "LANGUAGE", "zh");

        switch(language){
            case "zh" :
                cnCheckImgView.setVisibility(View.VISIBLE);
                enCheckImgView.setVisibility(View.GONE);
                break;
            case "en" :
                cnCheckImgView.setVisibility(View.GONE);
                enCheckImgView.setVisibility(View.VISIBLE);
                break;
            default :
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch(vId){
            case R.id.space1 :
                // The comparison uses the value read in init, so picking the language already
                // active neither writes the preference nor restarts.
                if(!"zh".equals(language)){
                    PreferenceUtils.setPrefString(BralalorApp.get(), "LANGUAGE", "zh");
                    Intent intent = new Intent(this, com.bralalor.diag.v.impl.MainActivity.class);
                    this.finish();
                    // CLEAR_TASK together with NEW_TASK discards the whole back stack, so
                    // MainActivity and every screen after it are created anew after the preference
                    // change.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.space2 :
                if(!"en".equals(language)){
                    // Same sequence as the Chinese row, with "en" as the stored value.
                    PreferenceUtils.setPrefString(BralalorApp.get(), "LANGUAGE", "en");
                    Intent intent = new Intent(this, com.bralalor.diag.v.impl.MainActivity.class);
                    this.finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onBack() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, and then the onBack callback also finishes this
        // activity.
        onBack();
    }
}
