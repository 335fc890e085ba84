/*
 * Shows the user guide in a WebView loaded from the server's user guide page for the current
 * client. onCreate records the instance for getInstance and builds the URL for GENERIC and BRANDED
 * builds only; it logs the URL and setUI then loads it. Other build types keep userGuideURL at its
 * initial value. In the options menu, the action button opens InfoActivity, while home returns to
 * MainMenuActivity with the activities above it cleared.
 */
package com.cymelia.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.prilero.androidshared.utils.MMLogger;
import com.jallalio.courier.root.R;
import com.cymelia.courier.builder.MMURLBuilder;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.InfoWebViewClient;
import com.cymelia.whitelabel.framework.StyleManager;

public class UserGuideActivity extends AbstractActivity {

   private WebView webview;
   static UserGuideActivity userGuideActivity;
   
   private StyleManager styleManager = StyleManager.getShared();
   public static UserGuideActivity getInstance()
   {
      return userGuideActivity;
   }
   private String userGuideURL = "";
   
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(userGuideActivity != null)
      {
         userGuideActivity = null;
      }
      userGuideActivity = this;
      setContentView(R.layout.info_webview);
      setTitle(R.string.userGuide);
      initUI();
      // The URL joins the base URL, the user guide path and styleManager.clientName as the
      // clientname query value.
      if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC || MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
         userGuideURL = MMURLBuilder.getBaseUrl() + "/userguide?clientname=" + styleManager.clientName;
      }
      
      MMLogger.logInfo("User Guide", "User Guide URL::"+userGuideURL);
      setUI();
   }

   private void initUI() {
      webview = (WebView) findViewById(R.id.info_web_view);
      // Renders the page with a software layer instead of hardware acceleration.
      webview.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
   }

   private void setUI() {
      // The client is attached before loadUrl so that it handles this first load.
      webview.setWebViewClient(new InfoWebViewClient(this));
      webview.loadUrl(userGuideURL);
   }

   @Override
   public void onDestroy() {
      if (userGuideActivity == this) {
         userGuideActivity = null;
      }
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intent intent;
      switch (item.getItemId()) {
         case R.id.title_bar_action_button:
            startActivity(new Intent(getApplicationContext(), InfoActivity.class));
            break;
         case android.R.id.home:
             intent = new Intent(getApplicationContext(), MainMenuActivity.class);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             startActivity(intent);
             break;
             
        }
         return super.onOptionsItemSelected(item);

   }
}
