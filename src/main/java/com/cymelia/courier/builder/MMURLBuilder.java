/*
 * Builds the full URL for each REST call by joining a base URL, chosen from the current build
 * state, with a relative path template. Each getter fills its template's placeholders with
 * String.format, then joins base and path with a slash; some results end in a slash and others do
 * not. determineDeviceType turns a screen density into the device tag sent by the two brand
 * searches. The base URL is looked up again on every call, so a change to MMPrefs.BUILD_STATE
 * shows in the next URL built.
 */
package com.cymelia.courier.builder;

import android.util.DisplayMetrics;

import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.utils.MMPrefs;
import com.jallalio.courier.root.R;

import java.net.URLEncoder;

/**
 * This class aims at providing the complete URL for every 
 * REST call that would be made to the server.
 * 
 *
 */
public class MMURLBuilder {

    private static final String BASE_URL_DEV = "https://transmit.docsend.example";
    private static final String BASE_URL_STAGING = "https://staging-transmit.docsend.example";
    private static final String BASE_URL_BETA = "https://beta-transmit.docsend.example";
    private static final String BASE_URL_PRODUCTION = "https://transmit.docsend.example";

    /**
     * Templates have no leading slash because the getters insert the slash between base and path;
     * placeholders are filled in argument order.
     */
    private static final String DETAILS_URL = "api/v2.0/?recipient_id=%s&document_type=%s";
    private static final String CREATE_JOB_URL = "api/v2.0/job";
    private static final String CREATE_JOBINT_URL = "api/v2.0/jobint";
    private static final String CREATE_MAIN_JOB_URL = "api/v2.0/mainjob";
    private static final String JOB_COMPLETE_URL = "api/v2.0/jobcomplete";
    private static final String IMAGE_UPLOAD_URL = "api/v2.0/imageint";
    private static final String SEARCH_URL = "api/v2.0/search?search_query=%s&client_name=%s";
    private static final String ALL_DESTINATIONS_URL = "api/v2.0/destination?client_name=%s";
    private static final String JOB_STATUS_URL = "api/v2.0/job/?job_id=%s";
    private static final String JOB_INT_STATUS_URL = "api/v2.0/jobint/?job_id=%s&mainjob_id=%s&doc_type_id=%s&additional_info=%s";
    private static final String SEARCH_BRAND_URL = "api/v2.0/searchclient?search_query=%s&device_type=%s";
    /**
     * Unlike the search above, this template fixes the result limit at 10.
     */
    private static final String SEARCH_BRAND_WITHOUT_SHORT_NAME_URL = "api/v2.0/searchclientname?search_query=%s&device_type=%s&limit=10";
    private static final String RECIPIENT_DOCUMENT_DETAILS_URL = "api/v2.0/recipient-doc-detail/?short_name=%s&destination_id=%s&doc_type_id=%s";
    private static final String DOCUMENT_TYPES_URL = "api/v2.0/document-options/?recipient_id=%s";

    /**
     * Low and medium densities both give "android_md", and any density not listed gets the
     * starting value "android_hd"; for example DENSITY_XXXHIGH (640) falls to the default and
     * yields "android_hd".
     */
    public static String determineDeviceType(int density) {
        String deviceTypeString = "android_hd";
        switch (density) {

        case DisplayMetrics.DENSITY_HIGH:
            deviceTypeString = "android_hd";
            break;

        case DisplayMetrics.DENSITY_LOW:
            deviceTypeString = "android_md";
            break;

        case DisplayMetrics.DENSITY_MEDIUM:
            deviceTypeString = "android_md";
            break;

        case DisplayMetrics.DENSITY_XHIGH:
            deviceTypeString = "android_xhd";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            deviceTypeString = "android_xxhd";
            break;

        default:
            break;

        }
        return deviceTypeString;
    }

    /**
     * The default branch gives the production URL, so a build state with no case of its own still
     * gets a usable host.
     */
    public static String getBaseUrl() {
        String baseUrl;
        switch (MMPrefs.BUILD_STATE) {
        case DEVELOPMENT:
            // Development reads its base URL from a string resource, so ApplicationManager must
            // already hold an application context when this runs.
            baseUrl = ApplicationManager.getAppContext().getString(R.string.url_middleware);
            break;

        case STAGING:
            baseUrl = BASE_URL_STAGING;
            break;

        case BETA:
            baseUrl = BASE_URL_BETA;
            break;

        case PRODUCTION:
            baseUrl = BASE_URL_PRODUCTION;
            break;
        default:
            baseUrl = BASE_URL_PRODUCTION;
            break;

        }
        return baseUrl;
    }

    /**
     * Both values go in without encoding, and the trailing slash lands after the query string:
     * recipient "7" and type "3" give base + "/api/v2.0/?recipient_id=7&document_type=3/".
     */
    public static String getDetailsURL(String recipientID, String documentTypeID) {
        String string = String.format(DETAILS_URL, recipientID, documentTypeID);
        MMLogger.logInfo("xerox", "In getDetailsURL" + string);

        return String.format("%s/%s/", getBaseUrl(), string);
    }

    /**
     * Builds exactly the same string as getImageUploadUrl.
     */
    public static String getUploadImageUrl() {
        return String.format("%s/%s/", getBaseUrl(), IMAGE_UPLOAD_URL);
    }

    public static String getCreateJobUrl() {
        return String.format("%s/%s/", getBaseUrl(), CREATE_JOB_URL);
    }

    public static String getJobInitUrl() {
        return String.format("%s/%s/", getBaseUrl(), CREATE_JOBINT_URL);
    }

    public static String getCreateMainJobUrl() {
        return String.format("%s/%s/", getBaseUrl(), CREATE_MAIN_JOB_URL);
    }

    public static String getJobCompleteUrl() {
        return String.format("%s/%s/", getBaseUrl(), JOB_COMPLETE_URL);
    }

    public static String getImageUploadUrl() {
        return String.format("%s/%s/", getBaseUrl(), IMAGE_UPLOAD_URL);
    }

    /**
     * Uses the same path as getJobInitUrl but without the trailing slash.
     */
    public static String getJobIntStatusUrl() {
        return String.format("%s/%s", getBaseUrl(), CREATE_JOBINT_URL);
    }

    public static String getSearchUrl(String searchTerm, String clientName) {
        // Only the search term is URL-encoded, so "red box" becomes "red+box"; the client name is
        // inserted as given.
        String string = String.format(SEARCH_URL, URLEncoder.encode(searchTerm), clientName);
        MMLogger.logInfo("xerox", "getSearchUrl::" + string);
        return String.format("%s/%s", getBaseUrl(), string);
    }

    public static String getAllDestinationsUrl(String clientName) {
        // The client name is inserted without encoding.
        String string = String.format(ALL_DESTINATIONS_URL, clientName);
        MMLogger.logInfo("xerox", "getSearchUrl::" + string);
        return String.format("%s/%s", getBaseUrl(), string);
    }

    public static String getSearchBrandUrl(String searchTerm, int density) {
        // The term is encoded before formatting so that spaces or "&" in it cannot break the query
        // string.
        searchTerm = URLEncoder.encode(searchTerm);
        String deviceTypeString = determineDeviceType(density);
        MMLogger.logInfo("xerox", "deviceTypeString"+deviceTypeString);
        String string = String.format(SEARCH_BRAND_URL, searchTerm, deviceTypeString);
        MMLogger.logInfo("xerox", "getSearchBrandUrl::" + string);
        return String.format("%s/%s", getBaseUrl(), string);
    }

    public static String getSearchBrandWithoutShortNameUrl(String searchTerm, int density) {
        // Same steps as getSearchBrandUrl, but against the template with the fixed limit.
        searchTerm = URLEncoder.encode(searchTerm);
        String deviceTypeString = determineDeviceType(density);
        MMLogger.logInfo("xerox", "deviceTypeString"+deviceTypeString);
        String string = String.format(SEARCH_BRAND_WITHOUT_SHORT_NAME_URL, searchTerm, deviceTypeString);
        MMLogger.logInfo("xerox", "getSearchBrandUrl::" + string);
        return String.format("%s/%s", getBaseUrl(), string);
    }

    public static String getRecipientDocumentDetailsUrl(String clientName, String recipientId, String documentId) {
        // The client name fills the short_name parameter; none of the three values is encoded.
        String url = String.format(RECIPIENT_DOCUMENT_DETAILS_URL, clientName, recipientId, documentId);
        MMLogger.logInfo("xerox", "In getRecipientDocumentDetailsUrl" + url);
        String string = url;
        return String.format("%s/%s", getBaseUrl(), string);
    }

    public static String getDocumentTypeUrl(String recipientId) {
        // The recipient id is inserted without encoding, and the result has no trailing slash.
        String string = String.format(DOCUMENT_TYPES_URL, recipientId);
        return String.format("%s/%s", getBaseUrl(), string);
    }

}
