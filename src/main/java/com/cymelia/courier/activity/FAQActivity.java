/*
 * Shows the FAQ page in a WebView, with a home action back to the main menu and an action button
 * that opens the info screen. For generic and branded builds, onCreate builds the page address
 * from the base URL plus the styled client name, then loads it.
 */
package com.cymelia.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.builder.MMURLBuilder;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.InfoWebViewClient;
import com.cymelia.whitelabel.framework.StyleManager;

public class FAQActivity extends AbstractActivity {

    /*
     * BEGIN : Standard Activity Hooks
     */
    private WebView webview;
    /**
     * Set only for generic or branded builds; on other build types it stays null when setUI loads
     * it.
     */
    private String faqURL;
    static FAQActivity faqActivity;
    private StyleManager styleManager = StyleManager.getShared();

    public static FAQActivity getInstance() {
        return faqActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (faqActivity != null) {
            faqActivity = null;
        }
        // Each onCreate replaces this static reference, which getInstance returns.
        faqActivity = this;

        setContentView(R.layout.info_webview);

        this.setTitle(R.string.faq);

        initUI();

        //Show back button
        ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
        // The client name is appended as given; for example, client "North" gives the base URL
        // plus "/faq?clientname=North".
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC || MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
            faqURL = MMURLBuilder.getBaseUrl() + "/faq?clientname=" + styleManager.clientName;

        }
        MMLogger.logInfo("FAQ","FAQ URL::"+faqURL);
        // This must come after the URL is assigned, since setUI loads faqURL straight away.
        setUI();

    }

    @Override
    public void onDestroy() {
        if (faqActivity == this) {
            faqActivity = null;
        }
        super.onDestroy();
    }

    private void initUI() {

        webview = (WebView) findViewById(R.id.info_web_view);
        // The page is rendered on a software layer instead of hardware acceleration.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    private void setUI() {

        webview.setWebViewClient(new InfoWebViewClient(FAQActivity.this));
        webview.loadUrl(faqURL);

    }


    /*
     * END : Activity Life Cycle Hooks
     */


    /*
     * START: Activity Menu Hooks
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent gotoMainScreen = new Intent(getApplicationContext(),
                        MainMenuActivity.class);
                // CLEAR_TOP reuses an existing main menu activity and removes the activities above
                // it, this one included.
                gotoMainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoMainScreen);

                break;
            case R.id.title_bar_action_button:

                startActivity(new Intent(getApplicationContext(),
                        InfoActivity.class));

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * END: Activity Menu Hooks
     */

}
