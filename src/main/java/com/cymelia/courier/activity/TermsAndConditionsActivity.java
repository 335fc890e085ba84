/*
 * Shows the license agreement in a WebView loaded from the server's terms page for the current
 * client. onCreate records the instance for getInstance and builds the URL for GENERIC and BRANDED
 * builds only; setUI then loads it. Other build types keep termsURL at its initial value. In the
 * options menu, the action button opens InfoActivity, while home returns to MainMenuActivity with
 * the activities above it cleared.
 */
package com.cymelia.courier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.jallalio.courier.root.R;
import com.cymelia.actionbarcompat.ActionBarHelperBase;
import com.cymelia.courier.builder.MMURLBuilder;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.view.InfoWebViewClient;
import com.cymelia.whitelabel.framework.StyleManager;

public class TermsAndConditionsActivity extends AbstractActivity {

   private WebView webview;
   static TermsAndConditionsActivity termsAndConditionsActivity;
   private StyleManager styleManager = StyleManager.getShared();
   private String termsURL = "";

   public static TermsAndConditionsActivity getInstance() {
      return termsAndConditionsActivity;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (termsAndConditionsActivity != null) {
         termsAndConditionsActivity = null;
      }
      termsAndConditionsActivity = this;
      setContentView(R.layout.info_webview);
      setTitle(R.string.license_agreement);
      initUI();
      ((ActionBarHelperBase) getActionBarHelper()).setHome(true);
      if(MMPrefs.BUILD_TYPE == ApplicationType.GENERIC || MMPrefs.BUILD_TYPE == ApplicationType.BRANDED) {
         // The URL joins the base URL, the terms path and styleManager.clientName as the
         // clientname query value.
         termsURL = MMURLBuilder.getBaseUrl() + "/terms?clientname=" + styleManager.clientName;
      }
      setUI();
   }

   private void initUI() {
      webview = (WebView) findViewById(R.id.info_web_view);
      // Renders the page with a software layer instead of hardware acceleration.
      webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }

   private void setUI() {
      // The client is attached before loadUrl so that it handles this first load.
      webview.setWebViewClient(new InfoWebViewClient(this));
      webview.loadUrl(termsURL);
   }

   @Override
   protected void onDestroy() {
      if (termsAndConditionsActivity == this) {
         termsAndConditionsActivity = null;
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
