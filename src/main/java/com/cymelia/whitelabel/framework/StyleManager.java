/*
 * Loads a brand theme from a JSON document and applies its colors, texts and images to Android
 * views and menu items. parsingJsonobject, or setStyleManagerIfStyleIsNull, which reads the JSON
 * from the app's files directory, fills styleMap. ApplyStyle, ApplyStyleMenuItem and getBitmap
 * then look up a style by key, join its image file names onto a caller-given folder, decode them
 * with BitmapFactory and wrap them in drawables. One shared instance from getShared holds the
 * parsed styles, colors and a bitmap cache, so a parse must come before any apply call. A static
 * helper also picks the admin portal host from the build state.
 */
package com.cymelia.whitelabel.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.utils.ApplicationType;
import com.cymelia.courier.utils.MMPrefs;
import com.cymelia.courier.utils.MMType;
import com.jallalio.courier.root.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All theme data lives in instance fields of the one object handed out by getShared, so every
 * caller reads and writes the same parsed styles, colors and cache.
 */
public class StyleManager {

    private static final String TAG = "StyleManager";

    /**
     * Maps a style key to its attribute map. Style keys are the names chosen in parsingJsonobject:
     * the JSON section name plus "Object", sometimes with a changed first letter. Attribute keys
     * are "text", "color", "background-image", "background-image:h-over", "thumb-image" and
     * "thumb-image:h-over". The field stays null until the first parse. ApplyStyle returns false
     * while it is null, and setStyleManagerIfStyleIsNull uses null as its cue to load.
     */
    public HashMap<String, HashMap<String, String>> styleMap;

    public static final String productionAdminPortalUrl = "https://adminportal.brand.example";
    public static final String qaAdminPortalUrl = "https://qa-adminportal.brand.example";
    public static final String stagingAdminPortalUrl = "https://staging-adminportal.brand.example";
    public static final String betaAdminPortalUrl = "https://beta-adminportal.brand.example";

    public String folderDensityType;
    /**
     * Color string from the TextColorOnAssetColor section, kept alongside the copy in styleMap. It
     * is set only when parsing gets that far.
     */
    public String textColorOnAssetColor;

    public String imagePath;
    public boolean hit_by_url;
    public String clientName = "";

    /**
     * Passed as BitmapFactory inDensity by the apply and getBitmap methods, so every decoded
     * bitmap is tagged with this density. ApplyStyleMenuItem also uses it as the icon target
     * density.
     */
    public int determineScreenDensity;

    /**
     * Opened in setStyleManagerIfStyleIsNull on the ClientSelectedPref preferences file to read
     * the chosen client name.
     */
    private SharedPreferences clientSelected;

    public static boolean isPrepopulatedDestinations = true;

    /**
     * Keeps this default until parsingJsonobject reads the AssetColor section. A "transparent"
     * value is stored as the fixed replacement color, not as the word.
     */
    public String assetColor = "#0072b1";
    public String actionBarImageName = "android_landing_action_bar.png";

    public boolean byPassBrandScreen = false;

    public boolean actionBarCheck;

    public static boolean stopDownloadOnAutoLaunch = false;
    public static boolean chkDownloadStarted = false;
    public static boolean flagLaunchActivity = false;
    public static boolean homeKeyFlag = false;
    public boolean flagForAutoLaunch;
    public boolean flagForAutoLaunchLater = false;
    public boolean connectionException = false;

    /**
     * Created lazily by getShared. It is package-visible, so code in this package can also read or
     * replace it directly.
     */
    static StyleManager _shared;

    // Decoded bitmaps cached by file path; the strong field keeps the map reachable
    private final HashMap<String, Bitmap> cachedBitmapMap = new HashMap<String, Bitmap>();
    /**
     * Cache of decoded bitmaps keyed by full file path (folder plus name). It is used by the
     * single-image ImageView branch and by the LinearLayout and ScrollView branches of ApplyStyle.
     * A bitmap stays in the map once stored. A later view asking for the same path therefore gets
     * the object decoded for the first one, which may be a bitmap downsampled to another view's
     * size.
     */
    public WeakReference<HashMap<String, Bitmap>> cachedBitmap = new WeakReference<HashMap<String, Bitmap>>(
            cachedBitmapMap);

    /**
     * Returns the one shared instance, creating it on the first call. A new instance starts with
     * styleMap null and every field at its declared default.
     */
    public static StyleManager getShared() {

        if (_shared == null) {
            _shared = new StyleManager();
        }
        return _shared;
    }

    /**
     * Maps the build state to a portal host. DEVELOPMENT uses the url_adminportal setting, and any
     * unlisted state falls back to production.
     */
    public static String getAdminPortalUrl() {
        String url;
        switch (MMPrefs.BUILD_STATE) {
            case PRODUCTION:
                url = productionAdminPortalUrl;
                break;
            case DEVELOPMENT:
                // DEVELOPMENT reads the host from a string resource through the application
                // context, so this case depends on ApplicationManager already holding a context.
                // The other cases return constants without touching resources.
                url = ApplicationManager.getAppContext().getString(R.string.url_adminportal);
                break;
            case STAGING:
                url = stagingAdminPortalUrl;
                break;
            case BETA:
                url = betaAdminPortalUrl;
                break;
            default:
                url = productionAdminPortalUrl;
                break;
        }
        return url;
    }

    /**
     * Replaces styleMap with the styles under the top-level "Styles" object. Each section is read
     * with getJSONObject and getString, which throw on a missing key. A document lacking any
     * section or attribute therefore stops parsing at that point: styleMap keeps the entries
     * stored before it, later ones are absent, and ApplyStyle returns false for their keys. Every
     * exception is logged inside the method and none reaches the caller.
     */
    public void parsingJsonobject(String strJSONResponse) {
        // The old map is dropped before parsing begins, so even a failed parse leaves styleMap
        // non-null. That in turn stops setStyleManagerIfStyleIsNull from loading again.
        styleMap = new HashMap<String, HashMap<String, String>>();
        MMLogger.logInfo(TAG, "Style Manager -- parsingJsonobject function called ");
        try {
            // Malformed JSON throws here, before any entry is stored, which leaves styleMap empty
            // rather than null.
            JSONObject jsonObject = new JSONObject(strJSONResponse);

            // Styles
            JSONObject Styles = jsonObject.getJSONObject("Styles");

            // assetColorObject
            JSONObject assetColorObject = Styles.getJSONObject("AssetColor");
            // Each section's map is put into styleMap only after all of its attributes are read. A
            // missing attribute therefore leaves out the whole section, not just that one value.
            HashMap<String, String> assetColorMap = new HashMap<String, String>();

            assetColorMap.put("text", assetColorObject.getString("text"));
            // The word transparent, in any letter case, becomes the fixed color #80FFFFFF (alpha
            // 0x80, white) both in the map and in assetColor. Any other value is copied as given,
            // unchecked, and is parsed only later by Color.parseColor in ApplyStyle.
            if (assetColorObject.getString("color").equalsIgnoreCase("transparent")) {
                assetColorMap.put("color", "#80FFFFFF");
                assetColor = "#80FFFFFF";
            } else {
                assetColorMap.put("color", assetColorObject.getString("color"));
                assetColor = assetColorObject.getString("color");
            }
            // Stored under "assetColorObject". Callers of ApplyStyle must use these map keys, not
            // the JSON section names.
            styleMap.put("assetColorObject", assetColorMap);

            // textColorOnAssetColorObject
            JSONObject textColorOnAssetColorObject = Styles.getJSONObject("TextColorOnAssetColor");
            HashMap<String, String> textColorOnAssetColorMap = new HashMap<String, String>();
            textColorOnAssetColorMap.put("text", textColorOnAssetColorObject.getString("text"));
            // Same transparent replacement as for AssetColor, here also written to the
            // textColorOnAssetColor field.
            if (textColorOnAssetColorObject.getString("color").equalsIgnoreCase("transparent")) {
                textColorOnAssetColorMap.put("color", "#80FFFFFF");
                textColorOnAssetColor = "#80FFFFFF";
            } else {
                textColorOnAssetColorMap.put("color", textColorOnAssetColorObject.getString("color"));
                textColorOnAssetColor = textColorOnAssetColorObject.getString("color");
            }
            styleMap.put("textColorOnAssetColorObject", textColorOnAssetColorMap);

            // ForInfoIconSelectorObject
            JSONObject InfoIconSelectorObject = Styles.getJSONObject("InfoIconSelector");
            HashMap<String, String> InfoIconSelectorMap = new HashMap<String, String>();
            // Selector sections carry a normal image and an h-over image. ApplyStyle builds a
            // pressed or checked state from the pair only when both names are non-empty.
            InfoIconSelectorMap.put("background-image", InfoIconSelectorObject.getString("background-image"));
            InfoIconSelectorMap.put("background-image:h-over", InfoIconSelectorObject.getString("background-image:h-over"));
            styleMap.put("InfoIconSelectorObject", InfoIconSelectorMap);

            // ForCompanyIconSelectorObject
            JSONObject CompanyIconSelectorObject = Styles.getJSONObject("CompanyIconSelector");
            HashMap<String, String> CompanyIconSelectorMap = new HashMap<String, String>();
            CompanyIconSelectorMap.put("background-image", CompanyIconSelectorObject.getString("background-image"));
            CompanyIconSelectorMap.put("background-image:h-over", CompanyIconSelectorObject.getString("background-image:h-over"));
            styleMap.put("CompanyIconSelectorObject", CompanyIconSelectorMap);

            // ForInfoVersionTxtObject
            JSONObject InfoVersionTxtObject = Styles.getJSONObject("InfoVersionTxt");
            HashMap<String, String> InfoVersionTxtMap = new HashMap<String, String>();
            // Text-only sections feed the TextView branch of ApplyStyle, which sets the text only
            // when it is non-empty.
            InfoVersionTxtMap.put("text", InfoVersionTxtObject.getString("text"));
            styleMap.put("InfoVersionTxtObject", InfoVersionTxtMap);

            // ForDocumentheaderObject
            JSONObject DocumentheaderObject = Styles.getJSONObject("Documentheader");
            HashMap<String, String> DocumentheaderMap = new HashMap<String, String>();
            DocumentheaderMap.put("text", DocumentheaderObject.getString("text"));
            styleMap.put("DocumentheaderObject", DocumentheaderMap);

            // ForCropheaderObject
            JSONObject CropheaderObject = Styles.getJSONObject("Cropheader");
            HashMap<String, String> CropheaderMap = new HashMap<String, String>();
            CropheaderMap.put("text", CropheaderObject.getString("text"));
            styleMap.put("CropheaderObject", CropheaderMap);

            // ForPagestheaderObject
            JSONObject PagestheaderObject = Styles.getJSONObject("Pagestheader");
            HashMap<String, String> PagestheaderMap = new HashMap<String, String>();
            PagestheaderMap.put("text", PagestheaderObject.getString("text"));
            styleMap.put("PagestheaderObject", PagestheaderMap);

            // ForPagesDocheaderObject
            JSONObject PagesDocheaderObject = Styles.getJSONObject("PagesDocheader");
            HashMap<String, String> PagesDocheaderMap = new HashMap<String, String>();
            PagesDocheaderMap.put("text", PagesDocheaderObject.getString("text"));
            styleMap.put("PagesDocheaderObject", PagesDocheaderMap);

            // ForInfoAboutTxtObject
            JSONObject InfoAboutTxtObject = Styles.getJSONObject("InfoAboutTxt");
            HashMap<String, String> InfoAboutTxtMap = new HashMap<String, String>();
            InfoAboutTxtMap.put("text", InfoAboutTxtObject.getString("text"));
            styleMap.put("InfoAboutTxtObject", InfoAboutTxtMap);

            // ForlicensedToTxt_1Object
            JSONObject licensedToTxt_1Object = Styles.getJSONObject("LicensedToTxt_1");
            HashMap<String, String> licensedToTxt_1Map = new HashMap<String, String>();
            licensedToTxt_1Map.put("text", licensedToTxt_1Object.getString("text"));
            // The map key starts in lower case although the JSON section is LicensedToTxt_1, so
            // lookups must use licensedToTxt_1Object.
            styleMap.put("licensedToTxt_1Object", licensedToTxt_1Map);

            // ForlicensedToTxt_2Object
            JSONObject licensedToTxt_2Object = Styles.getJSONObject("LicensedToTxt_2");
            HashMap<String, String> licensedToTxt_2Map = new HashMap<String, String>();
            licensedToTxt_2Map.put("text", licensedToTxt_2Object.getString("text"));
            styleMap.put("licensedToTxt_2Object", licensedToTxt_2Map);

            // ForLandingActionBarTitleImageObject
            JSONObject LandingActionBarTitleImageObject = Styles.getJSONObject("LandingActionBarTitleImage");
            HashMap<String, String> LandingActionBarTitleImageMap = new HashMap<String, String>();
            // Single-image sections have no h-over entry. An ImageView styled with one therefore
            // takes the cached single-bitmap path in ApplyStyle.
            LandingActionBarTitleImageMap.put("background-image",
                    LandingActionBarTitleImageObject.getString("background-image"));
            styleMap.put("LandingActionBarTitleImageObject", LandingActionBarTitleImageMap);

            // ForCompanyLogoObject
            JSONObject CompanyLogoObject = Styles.getJSONObject("CompanyLogo");
            HashMap<String, String> CompanyLogoMap = new HashMap<String, String>();
            CompanyLogoMap.put("background-image", CompanyLogoObject.getString("background-image"));
            styleMap.put("CompanyLogoObject", CompanyLogoMap);

            // ForstartButtonObject
            JSONObject startButtonObject = Styles.getJSONObject("StartButton");
            HashMap<String, String> startButtonMap = new HashMap<String, String>();
            startButtonMap.put("background-image", startButtonObject.getString("background-image"));
            startButtonMap.put("background-image:h-over", startButtonObject.getString("background-image:h-over"));
            styleMap.put("startButtonObject", startButtonMap);

            // ForAppBackgroundObject
            JSONObject AppBackgroundObject = Styles.getJSONObject("AppBackground");
            HashMap<String, String> AppBackgroundMap = new HashMap<String, String>();
            // A background-only section. Applied to a LinearLayout or ScrollView, such an image is
            // decoded downsampled to that view's size and cached by path.
            AppBackgroundMap.put("background-image", AppBackgroundObject.getString("background-image"));
            styleMap.put("AppBackgroundObject", AppBackgroundMap);

            // For HistorySeparateLineObject
            JSONObject HistorySeparateLineObject = Styles.getJSONObject("HistorySeparateLine");
            HashMap<String, String> HistorySeparateLineMap = new HashMap<String, String>();
            HistorySeparateLineMap.put("background-image",
                    HistorySeparateLineObject.getString("background-image"));
            styleMap.put("HistorySeparateLineObject", HistorySeparateLineMap);

            // For ArrowImageObject
            JSONObject ArrowImageObject = Styles.getJSONObject("ArrowImage");
            HashMap<String, String> ArrowImageMap = new HashMap<String, String>();
            ArrowImageMap.put("background-image",
                    ArrowImageObject.getString("background-image"));
            styleMap.put("ArrowImageObject", ArrowImageMap);

            // For HistoryNumberImageObject
            JSONObject HistoryNumberImageObject = Styles.getJSONObject("HistoryNumberImage");
            HashMap<String, String> HistoryNumberImageMap = new HashMap<String, String>();
            HistoryNumberImageMap.put("background-image",
                    HistoryNumberImageObject.getString("background-image"));
            styleMap.put("HistoryNumberImageObject", HistoryNumberImageMap);

            // For PagesDocumentsNumberImageObject
            JSONObject PagesDocumentsNumberImageObject = Styles.getJSONObject("PagesDocumentsNumberImage");
            HashMap<String, String> PagesDocumentsNumberImageMap = new HashMap<String, String>();
            PagesDocumentsNumberImageMap.put("background-image",
                    PagesDocumentsNumberImageObject.getString("background-image"));
            styleMap.put("PagesDocumentsNumberImageObject", PagesDocumentsNumberImageMap);

            // For DestinationSearchImageObject
            JSONObject DestinationSearchImageObject = Styles.getJSONObject("DestinationSearchImage");
            HashMap<String, String> DestinationSearchImageMap = new HashMap<String, String>();
            DestinationSearchImageMap.put("background-image",
                    DestinationSearchImageObject.getString("background-image"));
            styleMap.put("DestinationSearchImageObject", DestinationSearchImageMap);

            // For DestinationSearchCancelImageObject
            JSONObject DestinationSearchCancelImageObject = Styles.getJSONObject("DestinationSearchCancelImage");
            HashMap<String, String> DestinationSearchCancelImageMap = new HashMap<String, String>();
            DestinationSearchCancelImageMap.put("background-image",
                    DestinationSearchCancelImageObject.getString("background-image"));
            DestinationSearchCancelImageMap.put("background-image:h-over",
                    DestinationSearchCancelImageObject.getString("background-image:h-over"));
            styleMap.put("DestinationSearchCancelImageObject", DestinationSearchCancelImageMap);

            // For DestinationEditBoxImageObject
            JSONObject DestinationEditBoxImageObject = Styles.getJSONObject("DestinationEditBoxImage");
            HashMap<String, String> DestinationEditBoxImageMap = new HashMap<String, String>();
            DestinationEditBoxImageMap.put("background-image",
                    DestinationEditBoxImageObject.getString("background-image"));
            styleMap.put("DestinationEditBoxImageObject", DestinationEditBoxImageMap);

            // For DestinationSeparateLineObject
            JSONObject DestinationSeparateLineObject = Styles.getJSONObject("DestinationSeparateLine");
            HashMap<String, String> DestinationSeparateLineMap = new HashMap<String, String>();
            DestinationSeparateLineMap.put("background-image",
                    DestinationSeparateLineObject.getString("background-image"));
            styleMap.put("DestinationSeparateLineObject", DestinationSeparateLineMap);

            // For DocumentArrowImageObject
            JSONObject DocumentArrowImageObject = Styles.getJSONObject("DocumentArrowImage");
            HashMap<String, String> DocumentArrowImageMap = new HashMap<String, String>();
            DocumentArrowImageMap.put("background-image",
                    DocumentArrowImageObject.getString("background-image"));
            styleMap.put("DocumentArrowImageObject", DocumentArrowImageMap);

            // For Camera2GalleryButton
            JSONObject camera2GalleryButtonObject = Styles.getJSONObject("Camera2GalleryButton");
            HashMap<String, String> camera2GalleryButtonMap = new HashMap<String, String>();
            camera2GalleryButtonMap.put("background-image",
                    camera2GalleryButtonObject.getString("background-image"));
            camera2GalleryButtonMap.put("background-image:h-over",
                    camera2GalleryButtonObject.getString("background-image:h-over"));
            // The key starts in lower case, camera2GalleryButtonObject, while the JSON section
            // name starts in upper case.
            styleMap.put("camera2GalleryButtonObject", camera2GalleryButtonMap);

            // For Camera2CatureButton
            JSONObject camera2CaptureButtonObject = Styles.getJSONObject("Camera2CaptureButton");
            HashMap<String, String> camera2CaptureButtonMap = new HashMap<String, String>();
            camera2CaptureButtonMap.put("background-image",
                    camera2CaptureButtonObject.getString("background-image"));
            camera2CaptureButtonMap.put("background-image:h-over",
                    camera2CaptureButtonObject.getString("background-image:h-over"));
            styleMap.put("camera2CaptureButtonObject", camera2CaptureButtonMap);

            // For removeImage
            JSONObject removeImageObject = Styles.getJSONObject("ReMoveImage");
            HashMap<String, String> removeImageMap = new HashMap<String, String>();
            removeImageMap.put("background-image",
                    removeImageObject.getString("background-image"));
            removeImageMap.put("background-image:h-over",
                    removeImageObject.getString("background-image:h-over"));
            styleMap.put("removeImageObject", removeImageMap);

            // For historyRemoveItemDeleteIcon
            JSONObject historyRemoveItemDeleteIconObject = Styles.getJSONObject("HistoryRemoveItemDeleteIcon");
            HashMap<String, String> historyRemoveItemDeleteIconMap = new HashMap<String, String>();
            historyRemoveItemDeleteIconMap.put("background-image",
                    historyRemoveItemDeleteIconObject.getString("background-image"));
            styleMap.put("historyRemoveItemDeleteIconObject", historyRemoveItemDeleteIconMap);

            // For CameraFlashAutoButton
            JSONObject CameraFlashAutoButtonObject = Styles.getJSONObject("CameraFlashAutoButton");
            HashMap<String, String> CameraFlashAutoButtonMap = new HashMap<String, String>();
            CameraFlashAutoButtonMap.put("background-image",
                    CameraFlashAutoButtonObject.getString("background-image"));
            CameraFlashAutoButtonMap.put("background-image:h-over",
                    CameraFlashAutoButtonObject.getString("background-image:h-over"));
            styleMap.put("CameraFlashAutoButtonObject", CameraFlashAutoButtonMap);

            // For CameraFlashOnButton
            JSONObject CameraFlashOnButtonObject = Styles.getJSONObject("CameraFlashOnButton");
            HashMap<String, String> CameraFlashOnButtonMap = new HashMap<String, String>();
            CameraFlashOnButtonMap.put("background-image",
                    CameraFlashOnButtonObject.getString("background-image"));
            CameraFlashOnButtonMap.put("background-image:h-over",
                    CameraFlashOnButtonObject.getString("background-image:h-over"));
            styleMap.put("CameraFlashOnButtonObject", CameraFlashOnButtonMap);

            // For CameraFlashOffButton
            JSONObject CameraFlashOffButtonObject = Styles.getJSONObject("CameraFlashOffButton");
            HashMap<String, String> CameraFlashOffButtonMap = new HashMap<String, String>();
            CameraFlashOffButtonMap.put("background-image",
                    CameraFlashOffButtonObject.getString("background-image"));
            CameraFlashOffButtonMap.put("background-image:h-over",
                    CameraFlashOffButtonObject.getString("background-image:h-over"));
            styleMap.put("CameraFlashOffButtonObject", CameraFlashOffButtonMap);

            // For CameraGuideButton
            JSONObject CameraGuideButtonObject = Styles.getJSONObject("CameraGuideButton");
            HashMap<String, String> CameraGuideButtonMap = new HashMap<String, String>();
            CameraGuideButtonMap.put("background-image",
                    CameraGuideButtonObject.getString("background-image"));
            styleMap.put("CameraGuideButtonObject", CameraGuideButtonMap);

            // For CameraOptionButton
            JSONObject CameraOptionButtonObject = Styles.getJSONObject("CameraOptionButton");
            HashMap<String, String> CameraOptionButtonMap = new HashMap<String, String>();
            CameraOptionButtonMap.put("background-image",
                    CameraOptionButtonObject.getString("background-image"));
            CameraOptionButtonMap.put("background-image:h-over",
                    CameraOptionButtonObject.getString("background-image:h-over"));
            styleMap.put("CameraOptionButtonObject", CameraOptionButtonMap);

            // For CameraDoneSelecter
            JSONObject CameraDoneSelecterObject = Styles.getJSONObject("CameraDoneSelecter");
            HashMap<String, String> CameraDoneSelecterMap = new HashMap<String, String>();
            CameraDoneSelecterMap.put("background-image",
                    CameraDoneSelecterObject.getString("background-image"));
            CameraDoneSelecterMap.put("background-image:h-over",
                    CameraDoneSelecterObject.getString("background-image:h-over"));
            styleMap.put("CameraDoneSelecterObject", CameraDoneSelecterMap);

            // For GuideInstructionShowButton
            JSONObject GuideInstructionShowButtonObject = Styles.getJSONObject("GuideInstructionShowButton");
            HashMap<String, String> GuideInstructionShowButtonMap = new HashMap<String, String>();
            GuideInstructionShowButtonMap.put("background-image",
                    GuideInstructionShowButtonObject.getString("background-image"));
            GuideInstructionShowButtonMap.put("background-image:h-over",
                    GuideInstructionShowButtonObject.getString("background-image:h-over"));
            styleMap.put("GuideInstructionShowButtonObject", GuideInstructionShowButtonMap);

            // For GuideInstructionHideButton
            JSONObject GuideInstructionHideButtonObject = Styles.getJSONObject("GuideInstructionHideButton");
            HashMap<String, String> GuideInstructionHideButtonMap = new HashMap<String, String>();
            GuideInstructionHideButtonMap.put("background-image",
                    GuideInstructionHideButtonObject.getString("background-image"));
            GuideInstructionHideButtonMap.put("background-image:h-over",
                    GuideInstructionHideButtonObject.getString("background-image:h-over"));
            styleMap.put("GuideInstructionHideButtonObject", GuideInstructionHideButtonMap);

            // For EditImageProgressBar
            JSONObject EditImageProgressBarObject = Styles.getJSONObject("EditImageProgressBar");
            HashMap<String, String> EditImageProgressBarMap = new HashMap<String, String>();
            EditImageProgressBarMap.put("background-image",
                    EditImageProgressBarObject.getString("background-image"));
            EditImageProgressBarMap.put("background-image:h-over",
                    EditImageProgressBarObject.getString("background-image:h-over"));

            // The thumb images come from a second JSON section but go into the same map as
            // thumb-image keys. The SeekBar branch of ApplyStyle thus finds both track and thumb
            // under one style key. A missing thumb section also drops the track entries, since the
            // map is stored only afterwards.
            JSONObject EditImageProgressBarThumbObject = Styles.getJSONObject("EditImageProgressBarThumb");
            EditImageProgressBarMap.put("thumb-image",
                    EditImageProgressBarThumbObject.getString("background-image"));
            EditImageProgressBarMap.put("thumb-image:h-over",
                    EditImageProgressBarThumbObject.getString("background-image:h-over"));
            styleMap.put("EditImageProgressBarObject", EditImageProgressBarMap);

            // For editImageRotateButton
            JSONObject editImageRotateButtonObject = Styles.getJSONObject("EditImageRotateButton");
            HashMap<String, String> editImageRotateButtonMap = new HashMap<String, String>();
            editImageRotateButtonMap.put("background-image",
                    editImageRotateButtonObject.getString("background-image"));
            editImageRotateButtonMap.put("background-image:h-over",
                    editImageRotateButtonObject.getString("background-image:h-over"));
            styleMap.put("editImageRotateButtonObject", editImageRotateButtonMap);

            // For SummaryEditButton
            JSONObject SummaryEditButtonObject = Styles.getJSONObject("SummaryEditButton");
            HashMap<String, String> SummaryEditButtonMap = new HashMap<String, String>();
            SummaryEditButtonMap.put("background-image",
                    SummaryEditButtonObject.getString("background-image"));
            SummaryEditButtonMap.put("background-image:h-over",
                    SummaryEditButtonObject.getString("background-image:h-over"));
            styleMap.put("SummaryEditButtonObject", SummaryEditButtonMap);

            // For SummaryFrameLayout
            JSONObject SummaryFrameLayoutObject = Styles.getJSONObject("SummaryFrameLayout");
            HashMap<String, String> SummaryFrameLayoutMap = new HashMap<String, String>();
            SummaryFrameLayoutMap.put("background-image",
                    SummaryFrameLayoutObject.getString("background-image"));
            styleMap.put("SummaryFrameLayoutObject", SummaryFrameLayoutMap);

            // FromEditBoxBarder
            JSONObject FromEditBoxBarderObject = Styles.getJSONObject("FromEditBoxBarder");
            HashMap<String, String> FromEditBoxBarderMap = new HashMap<String, String>();
            FromEditBoxBarderMap.put("background-image",
                    FromEditBoxBarderObject.getString("background-image"));
            styleMap.put("FromEditBoxBarderObject", FromEditBoxBarderMap);

            // FromDoneSelectorIcon
            JSONObject FromDoneSelectorIconObject = Styles.getJSONObject("FromDoneSelectorIcon");
            HashMap<String, String> FromDoneSelectorIconMap = new HashMap<String, String>();
            FromDoneSelectorIconMap.put("background-image",
                    FromDoneSelectorIconObject.getString("background-image"));
            FromDoneSelectorIconMap.put("background-image:h-over",
                    FromDoneSelectorIconObject.getString("background-image:h-over"));
            styleMap.put("FromDoneSelectorIconObject", FromDoneSelectorIconMap);

            // RemoveDocumentPagesIconSelector
            JSONObject RemoveDocumentPagesIconSelectorObject = Styles
                    .getJSONObject("RemoveDocumentPagesIconSelector");
            HashMap<String, String> RemoveDocumentPagesIconSelectorMap = new HashMap<String, String>();
            RemoveDocumentPagesIconSelectorMap.put("background-image",
                    RemoveDocumentPagesIconSelectorObject.getString("background-image"));
            RemoveDocumentPagesIconSelectorMap.put("background-image:h-over",
                    RemoveDocumentPagesIconSelectorObject.getString("background-image:h-over"));
            styleMap.put("RemoveDocumentPagesIconSelectorObject", RemoveDocumentPagesIconSelectorMap);

            // addPagesIconSelector
            JSONObject addPagesIconSelectorObject = Styles.getJSONObject("AddPagesIconSelector");
            HashMap<String, String> addPagesIconSelectorMap = new HashMap<String, String>();
            addPagesIconSelectorMap.put("background-image",
                    addPagesIconSelectorObject.getString("background-image"));
            addPagesIconSelectorMap.put("background-image:h-over",
                    addPagesIconSelectorObject.getString("background-image:h-over"));
            styleMap.put("addPagesIconSelectorObject", addPagesIconSelectorMap);

            // AddDocumentIconSelector
            JSONObject AddDocumentIconSelectorObject = Styles.getJSONObject("AddDocumentIconSelector");
            HashMap<String, String> AddDocumentIconSelectorMap = new HashMap<String, String>();
            AddDocumentIconSelectorMap.put("background-image",
                    AddDocumentIconSelectorObject.getString("background-image"));
            AddDocumentIconSelectorMap.put("background-image:h-over",
                    AddDocumentIconSelectorObject.getString("background-image:h-over"));
            styleMap.put("AddDocumentIconSelectorObject", AddDocumentIconSelectorMap);

            // AndroidLauncherIcon
            JSONObject AndroidLauncherIconObject = Styles.getJSONObject("AndroidLauncherIcon");
            HashMap<String, String> AndroidLauncherIconMap = new HashMap<String, String>();
            AndroidLauncherIconMap.put("background-image",
                    AndroidLauncherIconObject.getString("background-image"));
            styleMap.put("AndroidLauncherIconObject", AndroidLauncherIconMap);

            // AndroidSplashIcon
            JSONObject AndroidSplashIconObject = Styles.getJSONObject("AndroidSplashIcon");
            HashMap<String, String> AndroidSplashIconMap = new HashMap<String, String>();
            AndroidSplashIconMap.put("background-image",
                    AndroidSplashIconObject.getString("background-image"));
            styleMap.put("AndroidSplashIconObject", AndroidSplashIconMap);

            // PagesFrameLayout
            JSONObject PagesFrameLayoutObject = Styles.getJSONObject("PagesFrameLayout");
            HashMap<String, String> PagesFrameLayoutMap = new HashMap<String, String>();
            PagesFrameLayoutMap.put("background-image",
                    PagesFrameLayoutObject.getString("background-image"));
            styleMap.put("PagesFrameLayoutObject", PagesFrameLayoutMap);

            // DocumentFrameLayout
            JSONObject DocumentFrameLayoutObject = Styles.getJSONObject("DocumentFrameLayout");
            HashMap<String, String> DocumentFrameLayoutMap = new HashMap<String, String>();
            DocumentFrameLayoutMap.put("background-image",
                    DocumentFrameLayoutObject.getString("background-image"));
            styleMap.put("DocumentFrameLayoutObject", DocumentFrameLayoutMap);

            // nextActionbarSelector
            JSONObject nextActionbarSelectorObject = Styles.getJSONObject("NextActionbarSelector");
            HashMap<String, String> nextActionbarSelectorMap = new HashMap<String, String>();
            nextActionbarSelectorMap.put("background-image",
                    nextActionbarSelectorObject.getString("background-image"));
            nextActionbarSelectorMap.put("background-image:h-over",
                    nextActionbarSelectorObject.getString("background-image:h-over"));
            styleMap.put("nextActionbarSelectorObject", nextActionbarSelectorMap);

            // doneButtonSelector
            JSONObject doneButtonSelectorObject = Styles.getJSONObject("DoneButtonSelector");
            HashMap<String, String> doneButtonSelectorMap = new HashMap<String, String>();
            doneButtonSelectorMap.put("background-image",
                    doneButtonSelectorObject.getString("background-image"));
            doneButtonSelectorMap.put("background-image:h-over",
                    doneButtonSelectorObject.getString("background-image:h-over"));
            styleMap.put("doneButtonSelectorObject", doneButtonSelectorMap);

            // ResendBtnOnclickAction
            JSONObject ResendBtnOnclickActionObject = Styles.getJSONObject("ResendBtnOnclickAction");
            HashMap<String, String> ResendBtnOnclickActionMap = new HashMap<String, String>();
            ResendBtnOnclickActionMap.put("background-image",
                    ResendBtnOnclickActionObject.getString("background-image"));
            ResendBtnOnclickActionMap.put("background-image:h-over",
                    ResendBtnOnclickActionObject.getString("background-image:h-over"));
            styleMap.put("ResendBtnOnclickActionObject", ResendBtnOnclickActionMap);

            // DocContentItemNumberText
            JSONObject DocContentItemNumberTextObject = Styles.getJSONObject("DocContentItemNumberText");
            HashMap<String, String> DocContentItemNumberTextMap = new HashMap<String, String>();
            DocContentItemNumberTextMap.put("background-image",
                    DocContentItemNumberTextObject.getString("background-image"));
            styleMap.put("DocContentItemNumberTextObject", DocContentItemNumberTextMap);

            // CropBoundCorner
            JSONObject CropBoundCornerObject = Styles.getJSONObject("CropBoundCorner");
            HashMap<String, String> CropBoundCornerMap = new HashMap<String, String>();
            CropBoundCornerMap.put("background-image",
                    CropBoundCornerObject.getString("background-image"));
            styleMap.put("CropBoundCornerObject", CropBoundCornerMap);

            // CropBoundSideMarker
            JSONObject CropBoundSideMarkerObject = Styles.getJSONObject("CropBoundSideMarker");
            HashMap<String, String> CropBoundSideMarkerMap = new HashMap<String, String>();
            CropBoundSideMarkerMap.put("background-image",
                    CropBoundSideMarkerObject.getString("background-image"));
            styleMap.put("CropBoundSideMarkerObject", CropBoundSideMarkerMap);

            // DialogueImage
            JSONObject DialogueImageObject = Styles.getJSONObject("DialogueImage");
            HashMap<String, String> DialogueImageMap = new HashMap<String, String>();
            DialogueImageMap.put("background-image",
                    DialogueImageObject.getString("background-image"));
            DialogueImageMap.put("background-image:h-over",
                    DialogueImageObject.getString("background-image:h-over"));
            styleMap.put("DialogueImageObject", DialogueImageMap);

            // DialogueBoxDevider
            JSONObject DialogueBoxDeviderObject = Styles.getJSONObject("DialogueBoxDevider");
            HashMap<String, String> DialogueBoxDeviderMap = new HashMap<String, String>();
            DialogueBoxDeviderMap.put("background-image",
                    DialogueBoxDeviderObject.getString("background-image"));
            styleMap.put("DialogueBoxDeviderObject", DialogueBoxDeviderMap);

            // For ToggleButtonYesNo
            JSONObject ToggleButtonObject = Styles.getJSONObject("ToggleButtonYesNo");
            HashMap<String, String> ToggleButtonMap = new HashMap<String, String>();
            ToggleButtonMap.put("background-image",
                    ToggleButtonObject.getString("background-image"));
            ToggleButtonMap.put("background-image:h-over",
                    ToggleButtonObject.getString("background-image:h-over"));
            // Stored as ToggleButtonYesNoObject. In the ToggleButton branch of ApplyStyle the
            // h-over image becomes the checked state.
            styleMap.put("ToggleButtonYesNoObject", ToggleButtonMap);

            // DocumentIcon
            JSONObject DocumentIconObject = Styles.getJSONObject("DocumentIcon");
            HashMap<String, String> DocumentIconMap = new HashMap<String, String>();
            DocumentIconMap.put("background-image",
                    DocumentIconObject.getString("background-image"));
            styleMap.put("DocumentIconObject", DocumentIconMap);

            // HistoryListDraftIcon
            JSONObject HistoryListDraftIconObject = Styles.getJSONObject("HistoryListDraftIcon");
            HashMap<String, String> HistoryListDraftIconMap = new HashMap<String, String>();
            HistoryListDraftIconMap.put("background-image",
                    HistoryListDraftIconObject.getString("background-image"));
            styleMap.put("HistoryListDraftIconObject", HistoryListDraftIconMap);

            // HistoryListFailedIcon
            JSONObject HistoryListFailedIconObject = Styles.getJSONObject("HistoryListFailedIcon");
            HashMap<String, String> HistoryListFailedIconMap = new HashMap<String, String>();
            HistoryListFailedIconMap.put("background-image",
                    HistoryListFailedIconObject.getString("background-image"));
            styleMap.put("HistoryListFailedIconObject", HistoryListFailedIconMap);

            // HistoryListSendingIcon
            JSONObject HistoryListSendingIconObject = Styles.getJSONObject("HistoryListSendingIcon");
            HashMap<String, String> HistoryListSendingIconMap = new HashMap<String, String>();
            HistoryListSendingIconMap.put("background-image",
                    HistoryListSendingIconObject.getString("background-image"));
            styleMap.put("HistoryListSendingIconObject", HistoryListSendingIconMap);

            // HistoryListSentIcon
            JSONObject HistoryListSentIconObject = Styles.getJSONObject("HistoryListSentIcon");
            HashMap<String, String> HistoryListSentIconMap = new HashMap<String, String>();
            HistoryListSentIconMap.put("background-image",
                    HistoryListSentIconObject.getString("background-image"));
            styleMap.put("HistoryListSentIconObject", HistoryListSentIconMap);

            // DocumentSkipButton
            JSONObject DocumentSkipButtonObject = Styles.getJSONObject("DocumentSkipButton");
            HashMap<String, String> DocumentSkipButtonMap = new HashMap<String, String>();
            DocumentSkipButtonMap.put("background-image",
                    DocumentSkipButtonObject.getString("background-image"));
            DocumentSkipButtonMap.put("background-image:h-over",
                    DocumentSkipButtonObject.getString("background-image:h-over"));
            styleMap.put("DocumentSkipButtonObject", DocumentSkipButtonMap);

            // Reached only when every section above was present, so this log line marks a complete
            // parse.
            MMLogger.logInfo(TAG, "Style Manager -- parsingJsonobject function ended ");

        } catch (JSONException e) {
            // JSON errors, including a missing section or attribute, end parsing here with a
            // partly filled styleMap and are not rethrown.
            e.printStackTrace();
            MMLogger.logError(TAG, "JSON Exception");
        } catch (Exception e) {
            // Any other exception is also logged and swallowed, so a caller cannot learn from this
            // method whether parsing completed.
            e.printStackTrace();
            MMLogger.logError(TAG, "GENERAL Exception");
        }
    }

    /**
     * Skins one view from the style named styleName, reading image files at resourcePath + "/" +
     * file name. The first matching type in the chain below decides the treatment, so subclasses
     * are tested before their parents. Returns false only when styleMap is null or lacks the key.
     * A missing image file is logged and still yields true, and a view of none of the listed types
     * is left unchanged and also yields true.
     */
    @SuppressLint("NewApi")
    public boolean ApplyStyle(View controlInstance, String styleName, String resourcePath) {
        boolean ApplyStyleStatus = true;
        // One options object serves every decode in this call. inTempStorage gives the decoder a
        // 32 KB scratch buffer, and inPurgeable and inInputShareable are the legacy
        // purgeable-bitmap flags.
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inJustDecodeBounds = true;
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[32768];
        // inDensity tags each decoded bitmap with determineScreenDensity. A BitmapDrawable built
        // with the view's Resources then scales its drawn size from that density to the display
        // density.
        bfOptions.inDensity = determineScreenDensity;

        // Reset to false before any decode. With true, decodeFile would only fill the size fields
        // and return null, and every branch would log a missing image.
        bfOptions.inJustDecodeBounds = false;

        // With no parsed styles nothing is touched and the method returns false.
        if (styleMap != null) {

            HashMap<String, String> style = styleMap.get(styleName);
            // An unknown key returns false before the view type is even looked at.
            if (style == null) {
                MMLogger.logError(TAG, "Style Manager--Style Key doen not exist in JSON : " + styleName);
                return false;
            }
            // Checked first because ToggleButton is a Button subclass. Otherwise the Button branch
            // would take it and map the h-over image to pressed instead of checked.
            if (controlInstance instanceof ToggleButton) {
                String imageBackgroundHover;
                String imageBackground;
                String finalResourcePathUnchecked;
                String finalResourcePathChecked;
                Resources resource;
                Bitmap bitmapUnchecked;
                Bitmap bitmapChecked;
                imageBackgroundHover = style.get("background-image:h-over");
                imageBackground = style.get("background-image");

                // Both image names are required. With only one named, a ToggleButton is left as it
                // was.
                if (imageBackground != null && !imageBackground.equals("")) {
                    if ((imageBackgroundHover != null) && (!imageBackgroundHover.equals(""))) {

                        finalResourcePathUnchecked = resourcePath + "/" + imageBackground;
                        finalResourcePathChecked = resourcePath + "/" + imageBackgroundHover;

                        resource = controlInstance.getResources();

                        bitmapUnchecked = BitmapFactory.decodeFile(finalResourcePathUnchecked, bfOptions);
                        bitmapChecked = BitmapFactory.decodeFile(finalResourcePathChecked, bfOptions);

                        // If either file fails to decode, the background stays as it was and only
                        // an error is logged; the method still returns true.
                        if (bitmapUnchecked != null && bitmapChecked != null) {
                            BitmapDrawable myDrawableUnpressed = new BitmapDrawable(resource, bitmapUnchecked);
                            BitmapDrawable myDrawablePressed = new BitmapDrawable(resource, bitmapChecked);
                            StateListDrawable states = new StateListDrawable();
                            // StateListDrawable picks the first state set that matches. The empty
                            // set matches everything, so it has to come last; added first, it
                            // would hide the checked image.
                            states.addState(new int[] { android.R.attr.state_checked }, myDrawablePressed);
                            states.addState(new int[] {}, myDrawableUnpressed);
                            controlInstance.setBackgroundDrawable(states);
                        } else {
                            MMLogger.logError(TAG, "Image not present ToggleButton in  zip folder");
                        }

                    }
                }
            } else {
                // Buttons get pressed mapped to the h-over image, and focused or idle mapped to
                // the normal image. As with the toggle, both names must be present.
                if (controlInstance instanceof Button) {
                    String imageBackgroundHover;
                    String imageBackground;
                    imageBackgroundHover = style.get("background-image:h-over");
                    imageBackground = style.get("background-image");
                    if (imageBackground != null && !imageBackground.equals("")) {
                        if ((imageBackgroundHover != null) && (!imageBackgroundHover.equals(""))) {

                            String finalResourcePathUnpressed;
                            String finalResourcePathPressed;
                            Resources resource;
                            Bitmap bitmapUnpressed;
                            Bitmap bitmapPressed;

                            finalResourcePathUnpressed = resourcePath + "/" + imageBackground;
                            finalResourcePathPressed = resourcePath + "/" + imageBackgroundHover;

                            resource = controlInstance.getResources();

                            bitmapUnpressed = BitmapFactory.decodeFile(finalResourcePathUnpressed, bfOptions);
                            bitmapPressed = BitmapFactory.decodeFile(finalResourcePathPressed, bfOptions);

                            if (bitmapUnpressed != null && bitmapPressed != null) {
                                BitmapDrawable myDrawableUnpressed = new BitmapDrawable(resource, bitmapUnpressed);
                                BitmapDrawable myDrawablePressed = new BitmapDrawable(resource, bitmapPressed);
                                StateListDrawable states = new StateListDrawable();
                                // Pressed is listed before focused, so a button that is both
                                // pressed and focused shows the h-over image.
                                states.addState(new int[] { android.R.attr.state_pressed }, myDrawablePressed);
                                states.addState(new int[] { android.R.attr.state_focused }, myDrawableUnpressed);
                                states.addState(new int[] {}, myDrawableUnpressed);
                                controlInstance.setBackgroundDrawable(states);
                            } else {
                                MMLogger.logError(TAG, "Image not present Button in  zip folder");
                            }

                        }
                    }

                } else {
                    // Tested before ImageView because ImageButton extends ImageView. It uses the
                    // same pressed, focused and default set as Button, but a view whose tag is the
                    // string "src" receives it as image content instead of as background.
                    if (controlInstance instanceof ImageButton) {
                        String imageBackgroundHover;
                        String imageBackground;
                        imageBackgroundHover = style.get("background-image:h-over");
                        imageBackground = style.get("background-image");
                        if (imageBackground != null && !imageBackground.equals("")) {
                            if ((imageBackgroundHover != null) && (!imageBackgroundHover.equals(""))) {

                                String finalResourcePathUnpressed;
                                String finalResourcePathPressed;
                                Resources resource;
                                Bitmap bitmapUnpressed;
                                Bitmap bitmapPressed;

                                finalResourcePathUnpressed = resourcePath + "/" + imageBackground;
                                finalResourcePathPressed = resourcePath + "/" + imageBackgroundHover;

                                resource = controlInstance.getResources();

                                bitmapUnpressed = BitmapFactory.decodeFile(finalResourcePathUnpressed, bfOptions);
                                bitmapPressed = BitmapFactory.decodeFile(finalResourcePathPressed, bfOptions);

                                if (bitmapUnpressed != null && bitmapPressed != null) {
                                    BitmapDrawable myDrawableUnpressed = new BitmapDrawable(resource, bitmapUnpressed);
                                    BitmapDrawable myDrawablePressed = new BitmapDrawable(resource, bitmapPressed);
                                    StateListDrawable states = new StateListDrawable();
                                    states.addState(new int[] { android.R.attr.state_pressed }, myDrawablePressed);
                                    states.addState(new int[] { android.R.attr.state_focused }, myDrawableUnpressed);
                                    states.addState(new int[] {}, myDrawableUnpressed);
                                    // The tag is compared with equals, so only a tag that equals
                                    // the String "src" switches the target to setImageDrawable.
                                    if (controlInstance.getTag() != null && controlInstance.getTag().equals("src")) {
                                        MMLogger.logInfo(TAG, "Apply Style to imageview as src");
                                        ((ImageButton) controlInstance).setImageDrawable(states);
                                    } else {
                                        controlInstance.setBackgroundDrawable(states);
                                    }
                                } else {
                                    MMLogger.logError(TAG, "Image not present in ImageButton zip folder");
                                }

                            }
                        }
                    } else {
                        // An ImageView whose style names both images gets an uncached state list.
                        // With only background-image it falls to the cached single-bitmap path
                        // below. With a hover image but no normal image nothing changes.
                        if (controlInstance instanceof ImageView) {
                            String imageBackgroundHover;
                            String imageBackground;
                            imageBackgroundHover = style.get("background-image:h-over");
                            imageBackground = style.get("background-image");
                            if (imageBackground != null && !imageBackground.equals("")) {
                                if ((imageBackgroundHover != null) && (!imageBackgroundHover.equals(""))) {

                                    String finalResourcePathUnpressed;
                                    String finalResourcePathPressed;
                                    Resources resource;
                                    Bitmap bitmapUnpressed;
                                    Bitmap bitmapPressed;

                                    finalResourcePathUnpressed = resourcePath + "/" + imageBackground;
                                    finalResourcePathPressed = resourcePath + "/" + imageBackgroundHover;

                                    resource = controlInstance.getResources();

                                    bitmapUnpressed = BitmapFactory.decodeFile(finalResourcePathUnpressed,
                                            bfOptions);
                                    bitmapPressed = BitmapFactory.decodeFile(finalResourcePathPressed, bfOptions);

                                    if (bitmapUnpressed != null && bitmapPressed != null) {
                                        BitmapDrawable myDrawableUnpressed = new BitmapDrawable(resource,
                                                bitmapUnpressed);
                                        BitmapDrawable myDrawablePressed = new BitmapDrawable(resource,
                                                bitmapPressed);
                                        StateListDrawable states = new StateListDrawable();
                                        states.addState(new int[] { android.R.attr.state_pressed }, myDrawablePressed);
                                        states.addState(new int[] { android.R.attr.state_focused }, myDrawableUnpressed);
                                        states.addState(new int[] {}, myDrawableUnpressed);
                                        if (controlInstance.getTag() != null && controlInstance.getTag().equals("src")) {
                                            MMLogger.logInfo(TAG, "Apply Style to imageview as src");
                                            ((ImageView) controlInstance).setImageDrawable(states);
                                        } else {
                                            controlInstance.setBackgroundDrawable(states);
                                        }
                                    } else {
                                        MMLogger.logError(TAG, "Image not present in ImageView zip folder");
                                    }

                                } else {
                                    // Single-image case. The bitmap is decoded at full size
                                    // through bfOptions rather than downsampled to the view.
                                    if (imageBackground != null && !imageBackground.equals("")) {

                                        String finalResourcePath;
                                        Resources resource;
                                        Bitmap bitmap = null;

                                        finalResourcePath = resourcePath + "/" + imageBackground;

                                        // The cache map sits behind a WeakReference, and a strong
                                        // field keeps it from being collected.
                                        // Every use re-reads get() and re-creates the map when it
                                        // is gone.
                                        if (cachedBitmap.get() != null && cachedBitmap.get().containsKey(finalResourcePath)) {
                                            bitmap = cachedBitmap.get().get(finalResourcePath);
                                            MMLogger.logInfo(TAG,
                                                    "Apply Style --= getting from cached image "
                                                            + finalResourcePath);
                                        }

                                        // A cache miss and a cached null from an earlier failed
                                        // decode both lead to a fresh decode, because the test is
                                        // on the bitmap, not on containsKey.
                                        if (bitmap == null) {
                                            bitmap = BitmapFactory.decodeFile(finalResourcePath, bfOptions);

                                            // Re-creates the map when the weak reference has been
                                            // cleared, so the put on the next line always has a
                                            // map to write into.
                                            if (cachedBitmap.get() == null) {
                                                cachedBitmap = new WeakReference<HashMap<String, Bitmap>>(
                                                        new HashMap<String, Bitmap>());
                                            }

                                            // The result is stored even when it is null, so every
                                            // later call for this path retries the decode.
                                            cachedBitmap.get().put(finalResourcePath, bitmap);
                                            MMLogger.logInfo(TAG,
                                                    "Apply Style --= creating from file newly "
                                                            + finalResourcePath);
                                        }

                                        resource = controlInstance.getResources();

                                        if (bitmap != null) {
                                            BitmapDrawable myDrawable = new BitmapDrawable(resource, bitmap);
                                            // The tag check lets an ImageView tagged "src" show
                                            // the bitmap as its image instead of its background.
                                            if ((controlInstance instanceof ImageView)
                                                    && controlInstance.getTag() != null
                                                    && controlInstance.getTag().equals("src")) {
                                                MMLogger.logInfo(TAG, "Apply Style to imageview as src");
                                                ((ImageView) controlInstance).setImageDrawable(myDrawable);
                                            } else {
                                                controlInstance.setBackgroundDrawable(myDrawable);
                                            }
                                        } else {
                                            MMLogger.logError(TAG, "Image not present in for Linear layout/ImageView");
                                        }

                                    }
                                }
                            }
                        } else {
                            // Linear Layout
                            if (controlInstance instanceof LinearLayout) {
                                String imageBackground;
                                imageBackground = style.get("background-image");

                                // LinearLayout uses only background-image, and the style's text,
                                // color and hover entries are ignored. A missing or empty name
                                // leaves the background as it is.
                                if (imageBackground != null && !imageBackground.equals("")) {

                                    String finalResourcePath;
                                    Resources resource;
                                    Bitmap bitmap = null;

                                    finalResourcePath = resourcePath + "/" + imageBackground;

                                    // Lookups key on the full path, so the same file under another
                                    // resourcePath is decoded and cached again. A hit returns
                                    // whatever was stored first, which may have been sized for a
                                    // different view.
                                    if (cachedBitmap.get() != null && cachedBitmap.get().containsKey(finalResourcePath)) {
                                        bitmap = cachedBitmap.get().get(finalResourcePath);
                                        MMLogger.logInfo(TAG,
                                                "Apply Style --= getting from cached image "
                                                        + finalResourcePath);
                                    }

                                    // LinearLayout and ScrollView backgrounds go through the
                                    // downsampling decoder, sized from the view's current size.
                                    // The ImageView path decodes at full size instead.
                                    if (bitmap == null) {
                                        bitmap = decodeSampledBitmapFromResource(controlInstance, finalResourcePath);

                                        if (cachedBitmap.get() == null) {
                                            cachedBitmap = new WeakReference<HashMap<String, Bitmap>>(
                                                    new HashMap<String, Bitmap>());
                                        }

                                        // Stored even when decoding failed; a later call sees the
                                        // null and decodes again.
                                        cachedBitmap.get().put(finalResourcePath, bitmap);
                                        MMLogger.logInfo(TAG,
                                                "Apply Style --= creating from file newly "
                                                        + finalResourcePath);
                                    }

                                    resource = controlInstance.getResources();

                                    if (bitmap != null) {
                                        BitmapDrawable myDrawable = new BitmapDrawable(resource, bitmap);
                                        if ((controlInstance instanceof ImageView)
                                                && controlInstance.getTag() != null
                                                && controlInstance.getTag().equals("src")) {
                                            MMLogger.logInfo(TAG, "Apply Style to imageview as src");
                                            ((ImageView) controlInstance).setImageDrawable(myDrawable);
                                        } else {
                                            controlInstance.setBackgroundDrawable(myDrawable);
                                        }
                                    } else {
                                        MMLogger.logError(TAG, "Image not present in for Linear layout/ImageView");
                                    }

                                }
                            } else { // scroll view
                                // ScrollView follows the LinearLayout steps, with the same cache
                                // and the same downsampled decode. It sets the result with
                                // setBackground instead of setBackgroundDrawable.
                                if (controlInstance instanceof ScrollView) {
                                    String imageBackground;
                                    imageBackground = style.get("background-image");

                                    if (imageBackground != null && !imageBackground.equals("")) {

                                        String finalResourcePath;
                                        Resources resource;
                                        Bitmap bitmap = null;

                                        finalResourcePath = resourcePath + "/" + imageBackground;

                                        if (cachedBitmap.get() != null && cachedBitmap.get().containsKey(finalResourcePath)) {
                                            bitmap = cachedBitmap.get().get(finalResourcePath);
                                            MMLogger.logInfo(TAG,
                                                    "Apply Style --= getting from cached image "
                                                            + finalResourcePath);
                                        }

                                        if (bitmap == null) {
                                            bitmap = decodeSampledBitmapFromResource(controlInstance, finalResourcePath);

                                            if (cachedBitmap.get() == null) {
                                                cachedBitmap = new WeakReference<HashMap<String, Bitmap>>(
                                                        new HashMap<String, Bitmap>());
                                            }

                                            cachedBitmap.get().put(finalResourcePath, bitmap);
                                            MMLogger.logInfo(TAG,
                                                    "Apply Style --= creating from file newly "
                                                            + finalResourcePath);
                                        }

                                        resource = controlInstance.getResources();

                                        if (bitmap != null) {
                                            BitmapDrawable myDrawable = new BitmapDrawable(resource, bitmap);
                                            if ((controlInstance instanceof ImageView)
                                                    && controlInstance.getTag() != null
                                                    && controlInstance.getTag().equals("src")) {
                                                MMLogger.logInfo(TAG, "Apply Style to imageview as src");
                                                ((ImageView) controlInstance).setImageDrawable(myDrawable);
                                            } else {
                                                controlInstance.setBackground(myDrawable);
                                            }
                                        } else {
                                            MMLogger.logError(TAG, "Image not present in for Linear layout/ImageView");
                                        }

                                    }
                                } else {
                                    // Text View
                                    if (controlInstance instanceof TextView) {
                                        // Reached by any TextView not taken by an earlier branch.
                                        // Text, color and background are each applied only when
                                        // their own value is non-empty, independently of one
                                        // another.
                                        String text;
                                        String color;
                                        String imageBackground;
                                        Resources resource;
                                        text = style.get("text");
                                        color = style.get("color");
                                        imageBackground = style.get("background-image");

                                        if (text != null && !text.equals("")) {
                                            ((TextView) controlInstance).setText(text);
                                        }
                                        // Color.parseColor throws IllegalArgumentException for a
                                        // string it cannot parse, and nothing in ApplyStyle
                                        // catches it, so an unparseable color in the JSON surfaces
                                        // at the caller. The two colors parsing rewrites never
                                        // arrive as "transparent".
                                        if (color != null && !color.equals("")) {
                                            ((TextView) controlInstance).setTextColor(Color.parseColor(color));

                                        }

                                        String finalResourcePath;
                                        Bitmap bitmap;

                                        if (imageBackground != null && !imageBackground.equals("")) {

                                            finalResourcePath = resourcePath + "/" + imageBackground;

                                            // The background is decoded at full size and not
                                            // cached, unlike on the LinearLayout and ScrollView
                                            // paths.
                                            bitmap = BitmapFactory.decodeFile(finalResourcePath,
                                                    bfOptions);
                                            resource = controlInstance.getResources();

                                            if (bitmap != null) {
                                                BitmapDrawable myDrawable = new BitmapDrawable(resource, bitmap);
                                                controlInstance.setBackgroundDrawable(myDrawable);
                                            } else {
                                                MMLogger.logError(TAG, "Image not present in for Text view");
                                            }

                                        }

                                    } else {
                                        if (controlInstance instanceof EditText) {
                                            // Sets only text and color, under the same non-empty
                                            // rules as the TextView branch; no background is set
                                            // here.
                                            String text;
                                            String color;
                                            String imageBackground;
                                            text = style.get("text");
                                            color = style.get("color");
                                            imageBackground = style.get("background-image");

                                            if (text != null && !text.equals("")) {
                                                ((TextView) controlInstance).setText(text);
                                            }
                                            if (color != null && !color.equals("")) {
                                                ((TextView) controlInstance).setTextColor(Color
                                                        .parseColor(color));
                                            }

                                        } else {
                                            // SeekBar styles are applied in two independent parts:
                                            // first the thumb from thumb-image and
                                            // thumb-image:h-over, then the track from
                                            // background-image and background-image:h-over. Either
                                            // part can succeed while the other is skipped or fails
                                            // to decode.
                                            if (controlInstance instanceof SeekBar) {

                                                String imageBackgroundHover;
                                                String imageBackground;
                                                String thumbHover;
                                                String thumb;

                                                imageBackgroundHover = style.get("background-image:h-over");
                                                imageBackground = style.get("background-image");
                                                thumbHover = style.get("thumb-image:h-over");
                                                thumb = style.get("thumb-image");
                                                // Both thumb names are required; with only one, the
                                                // thumb is left as it was.
                                                if (thumb != null && !thumb.equals("")) {
                                                    if ((thumbHover != null) && (!thumbHover.equals(""))) {

                                                        String finalResourcePathUnpressed;
                                                        String finalResourcePathPressed;
                                                        Resources resource;
                                                        Bitmap bitmapUnpressed;
                                                        Bitmap bitmapPressed;

                                                        finalResourcePathUnpressed = resourcePath + "/" + thumb;
                                                        finalResourcePathPressed = resourcePath + "/" + thumbHover;

                                                        resource = controlInstance.getResources();

                                                        bitmapUnpressed = BitmapFactory.decodeFile(
                                                                finalResourcePathUnpressed, bfOptions);
                                                        bitmapPressed = BitmapFactory.decodeFile(
                                                                finalResourcePathPressed, bfOptions);

                                                        if (bitmapUnpressed != null && bitmapPressed != null) {
                                                            BitmapDrawable myDrawableUnpressed = new BitmapDrawable(
                                                                    resource, bitmapUnpressed);
                                                            BitmapDrawable myDrawablePressed = new BitmapDrawable(
                                                                    resource, bitmapPressed);
                                                            StateListDrawable states = new StateListDrawable();
                                                            states.addState(new int[] { android.R.attr.state_pressed },
                                                                    myDrawablePressed);
                                                            states.addState(new int[] { android.R.attr.state_focused },
                                                                    myDrawableUnpressed);
                                                            states.addState(new int[] {}, myDrawableUnpressed);
                                                            // The state list is given bounds matching its
                                                            // intrinsic width and height before being passed to
                                                            // setThumb.
                                                            states.setBounds(
                                                                    new Rect(0, 0, states.getIntrinsicWidth(),
                                                                            states.getIntrinsicHeight()));
                                                            ((SeekBar) controlInstance).setThumb(states);
                                                        } else {
                                                            MMLogger.logError(TAG, "Image not present in Seekbar zip folder");
                                                        }

                                                    }
                                                }

                                                // The track needs both names. The normal image
                                                // becomes the full-width background and the h-over
                                                // image becomes the filled part.
                                                if ((imageBackgroundHover != null)
                                                        && (!imageBackgroundHover.equals(""))
                                                        && (imageBackground != null)
                                                        && (!imageBackground.equals(""))) {

                                                    String finalResourcePathUnpressed;
                                                    String finalResourcePathPressed;
                                                    Resources resource;
                                                    Bitmap bitmapUnpressed;
                                                    Bitmap bitmapPressed;

                                                    finalResourcePathUnpressed = resourcePath + "/"
                                                            + imageBackground;
                                                    finalResourcePathPressed = resourcePath + "/"
                                                            + imageBackgroundHover;

                                                    resource = controlInstance.getResources();

                                                    bitmapUnpressed = BitmapFactory.decodeFile(
                                                            finalResourcePathUnpressed, bfOptions);
                                                    bitmapPressed = BitmapFactory.decodeFile(
                                                            finalResourcePathPressed, bfOptions);

                                                    if (bitmapUnpressed != null && bitmapPressed != null) {
                                                        BitmapDrawable myDrawableUnpressed = new BitmapDrawable(
                                                                resource, bitmapUnpressed);
                                                        BitmapDrawable myDrawablePressed = new BitmapDrawable(
                                                                resource, bitmapPressed);

                                                        // ClipDrawable shows its image from the left edge in
                                                        // proportion to its level, from 0 to 10000. The
                                                        // SeekBar sets that level from its progress, so the
                                                        // h-over image grows from the left as progress
                                                        // rises.
                                                        ClipDrawable clip = new ClipDrawable(myDrawablePressed,
                                                                Gravity.LEFT, ClipDrawable.HORIZONTAL);

                                                        // Zero insets leave the normal image as it is; the
                                                        // InsetDrawable only wraps it as the bottom layer.
                                                        InsetDrawable bg = new InsetDrawable(myDrawableUnpressed, 0, 0,
                                                                0, 0);

                                                        // Layer order is drawing order: the background is
                                                        // drawn first and the clipped progress image on top.
                                                        LayerDrawable mylayer = new LayerDrawable(new Drawable[] {
                                                                (Drawable) (bg), (Drawable) (clip) });

                                                        ((SeekBar) controlInstance).setProgressDrawable(mylayer);

                                                    } else {
                                                        MMLogger.logError(TAG, "Image not present in Seekbar zip folder");
                                                    }

                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A null styleMap is the only case that reaches this else, since an unknown key
            // already returned above.
            ApplyStyleStatus = false;
        }
        return ApplyStyleStatus;
    }

    /**
     * Sets a menu item's icon to a pressed, focused and default state list built from the style's
     * two images. It requires styleMap to have been filled by a parse. Unlike ApplyStyle, it
     * returns false when either file fails to decode. With only one image named it changes nothing
     * and returns true.
     */
    @SuppressLint("NewApi")
    public boolean ApplyStyleMenuItem(MenuItem controlInstance, String styleName, String resourcePath) {
        boolean ApplyStyleStatus = true;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // inJustDecodeBounds is never set here, so it keeps its default of false and the decodes
        // return bitmaps.
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inTempStorage = new byte[32768];
        bfOptions.inDensity = determineScreenDensity;

        HashMap<String, String> style = styleMap.get(styleName);
        if (style == null) {
            MMLogger.logError(TAG, "Style Manager--Style Key doen not exist in for Menu item of JSON : "
                    + styleName);
            return false;
        }
        if (controlInstance instanceof MenuItem) {
            String imageBackgroundHover;
            String imageBackground;
            imageBackgroundHover = style.get("background-image:h-over");
            imageBackground = style.get("background-image");
            // Both image names are required; otherwise the icon is left alone and true is
            // returned.
            if (imageBackground != null && !imageBackground.equals("")) {
                if ((imageBackgroundHover != null) && (!imageBackgroundHover.equals(""))) {

                    String finalResourcePathUnpressed;
                    String finalResourcePathPressed;
                    Bitmap bitmapUnpressed;
                    Bitmap bitmapPressed;

                    finalResourcePathUnpressed = resourcePath + "/" + imageBackground;
                    finalResourcePathPressed = resourcePath + "/" + imageBackgroundHover;

                    bitmapUnpressed = BitmapFactory.decodeFile(finalResourcePathUnpressed, bfOptions);
                    bitmapPressed = BitmapFactory.decodeFile(finalResourcePathPressed, bfOptions);

                    if (bitmapUnpressed != null && bitmapPressed != null) {
                        // These drawables get no Resources, so setTargetDensity supplies the
                        // density. Because the bitmaps were tagged with the same value through
                        // inDensity, a non-zero determineScreenDensity makes the icons draw at the
                        // file's pixel size: a 48x48 px file stays 48x48 px.
                        BitmapDrawable myDrawableUnpressed = new BitmapDrawable(bitmapUnpressed);
                        BitmapDrawable myDrawablePressed = new BitmapDrawable(bitmapPressed);
                        myDrawableUnpressed.setTargetDensity(determineScreenDensity);
                        myDrawablePressed.setTargetDensity(determineScreenDensity);
                        StateListDrawable states = new StateListDrawable();
                        states.addState(new int[] { android.R.attr.state_pressed }, myDrawablePressed);
                        states.addState(new int[] { android.R.attr.state_focused }, myDrawableUnpressed);
                        states.addState(new int[] {}, myDrawableUnpressed);
                        controlInstance.setIcon(states);
                    } else {
                        // Here a missing file turns the result false, and the item keeps its
                        // previous icon.
                        ApplyStyleStatus = false;
                        MMLogger.logError(TAG, "Image not present for Menu (ActionBar) item");
                    }

                }
            }
        }
        return ApplyStyleStatus;
    }

    /**
     * Decodes the style's background-image from resourcePath at full size, without using the
     * cache. Returns null for an unknown style key or when the file cannot be decoded. It requires
     * styleMap to have been filled by a parse.
     */
    public Bitmap getBitmap(String styleName, String resourcePath) {
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inDensity = determineScreenDensity;
        Bitmap bitmap;

        HashMap<String, String> style = styleMap.get(styleName);
        if (style == null) {
            bitmap = null;
        } else {
            String finalResource;
            String imageBackground;
            imageBackground = style.get("background-image");
            finalResource = resourcePath + "/" + imageBackground;
            bitmap = BitmapFactory.decodeFile(finalResource, bfOptions);
        }

        return bitmap;
    }

    /**
     * Decodes the image file downsampled to the view's size to keep memory use low.
     */

    public static Bitmap decodeSampledBitmapFromResource(final View controlInstance,
                                                         final String filePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options bfOptions = new BitmapFactory.Options();

        bfOptions.inJustDecodeBounds = true;
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        // With inJustDecodeBounds true this call returns null and only fills outWidth and
        // outHeight, which calculateInSampleSize reads. For an unreadable file both stay at -1,
        // the sample size comes out as 1, and the second decode returns null.
        BitmapFactory.decodeFile(filePath, bfOptions);

        // Calculate inSampleSize
        int reqWidth = controlInstance.getWidth() > 0 ? controlInstance.getWidth()
                : controlInstance.getResources().getDisplayMetrics().widthPixels;
        // The view's current size is used once it has been laid out. Before layout, when a side
        // reads 0, the display's pixel size is used in its place.
        int reqHeight = controlInstance.getHeight() > 0 ? controlInstance.getHeight()
                : controlInstance.getResources().getDisplayMetrics().heightPixels;
        // Example: a 4000x3000 image for an unlaid-out view on a 1080x1920 display gives 1,
        // because half of 3000 is not above 1920, so the image decodes at full size.
        bfOptions.inSampleSize = calculateInSampleSize(bfOptions, reqWidth, reqHeight);

        // A 32 KB scratch buffer for the real decode; the bounds pass above ran without one.
        bfOptions.inTempStorage = new byte[32 * 1024];

        // Decode bitmap with inSampleSize set
        bfOptions.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded; callers cache that null as is.
        return BitmapFactory.decodeFile(filePath, bfOptions);
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the largest power of two for
     * which the decoded width and height both still exceed the request. Example: outWidth 4000,
     * outHeight 3000, request 500x400. The halves are 2000 and 1500; 1500>400 and 2000>500 give 2,
     * then 750>400 and 1000>500 give 4, then 375>400 fails. So 4 is returned and the image decodes
     * near 1000x750.
     */
    static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
                                     final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The loop runs only when at least one side is larger than requested. It doubles only
        // while both halved sides exceed the request, so one side that is already small keeps the
        // factor at 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Frees a bitmap's pixel memory unless it is null or already recycled. A recycled bitmap must
     * not be drawn afterwards, including one still held in cachedBitmap or in a drawable on a
     * view.
     */
    void recycleBitmap(Bitmap b) {
        if (b != null) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * For the GENERIC build only, loads the theme when styleMap is null. It reads the saved client
     * name, parses the JSON found in a folder of that name under the files directory, and points
     * imagePath at the folder's en-US subfolder. Because parsingJsonobject always sets styleMap,
     * any later call does nothing, even after a failed parse.
     */
    public void setStyleManagerIfStyleIsNull(Context applicationContext) {

        // Other build types never load styles through this method.
        if (MMPrefs.BUILD_TYPE == ApplicationType.GENERIC && styleMap == null) {

            clientSelected = applicationContext.getSharedPreferences("ClientSelectedPref", Context.MODE_PRIVATE);
            // A missing preference gives null, which becomes both clientName and the literal text
            // "null" in the folder path below.
            String favClientNamePFB = clientSelected.getString("Favouite_clientName", null);
            clientName = favClientNamePFB;
            String destinationFilePath = applicationContext.getFilesDir().toString() + "/" + favClientNamePFB;
            UnzipingManager unzipingManager = new UnzipingManager();
            // The returned text goes straight to parsingJsonobject, which logs and swallows any
            // parse failure.
            String jsonString = unzipingManager.readFromSD(destinationFilePath);
            parsingJsonobject(jsonString);
            // imagePath is set to the en-US subfolder even when parsing failed.
            imagePath = destinationFilePath + "/" + "en-US";
        }

    }

}
