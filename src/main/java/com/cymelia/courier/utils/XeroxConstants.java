package com.cymelia.courier.utils;

/**
 * Constants shared by the screens: intent extras, list positions and server values.
 */
public class XeroxConstants {

    public static final String RETURN_BACK = "RETURN_BACK";
    public static final String RETURN_BACK_HISTORY = "INTENT_FROM_HISTORY";

    public static final int DOCUMENTS_POSITION_INT = 0;
    public static final int DOCUMENT_THUMBAIL_PAGE_POSITION_INT = 0;
    public static final int DOCUMENT_FROM_DOCLIST_FOR_LANDING_SCREEN_POSITION_INT = 0;

    public static final String FALSE = "false";
}
