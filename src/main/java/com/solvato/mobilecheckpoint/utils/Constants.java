/*
 * Collects shared names as static strings: keys for stored values, the default server address,
 * relative API paths and setting keys, plus a debug flag and one numeric code. Every field is
 * public static but not final, so any code can reassign a value and every later reader sees the
 * change.
 */
package com.solvato.mobilecheckpoint.utils;

public class Constants {
    /**
     * Starts false; because it is not final, code can switch it at run time instead of it being
     * fixed at build.
     */
    public static boolean DEBUG = false;

    /**
     * Has no trailing slash, and each method path below starts with one, so joining this address
     * with a path gives exactly one slash between host and path.
     */
    public static String HTTP_DEFAULT =  "https://checkpoint.example";
    /**
     * Each value from here on is a lookup key, so two constants sharing a value would read and
     * write the same stored entry.
     */
    public static String BEARER =  "bearer";
    public static String REFRESH_TOKEN =  "refresh_token";
    public static String AUTH_USER =  "auth_user";
    public static String INSTALLATION_ID =  "install_id";
    public static String SERVICEPOINT_ID =  "point_id";
    public static String SERVICEPOINT_NAME =  "point_name";

    public static String SERVICE_ID =  "service_id";
    public static String SERVICE_NAME =  "name";
    public static String SERVICE_TYPE =  "type";

    public static String DIRECTION_ENTRANCE_TEXT =  "direction_entrance_text";
    public static String DIRECTION_EXIT_TEXT =  "direction_exit_text";
    public static String DEFAULT_USING_FLASH =  " default_using_flash";
    public static String SERVICE_EXIT =  "exit";


    /**
     * Relative paths only; each needs a server address in front of it to form a full request
     * address.
     */
    public static String LOGIN_METHOD =  "/connect/token";

    public static String REGISTRATE_TERMINAL_METHOD =  "/api/MobileServicePoint/Register";

    public static String INSTALL_SELECT_METHOD =  "/api/Installations/Select";
    public static String SELECT_TERMINAL_METHOD =  "/api/MobileServicePoint/Select";
    public static String SERVICE_LIST_METHOD =  "/api/MobileServicePoint/GetServicies";
    public static String VALIDATE_PERSON_METHOD =  "/api/MobileServicePoint/ValidatePass";
    public static String LOG_METHOD =  "/api/MobileServicePoint/Log";
    public static String CALLBACK_ERROR =  "/api/ServicePoints/CallbackError";

    public static String PREF_EMAIL = "email";
    public static String PREF_PASSWORD= "pass";


    public static String SERVICEPOINT_AUTO_DIRECTION =  "point_auto_direction";

    public static int BARCODE_ACTIVITY_CODE = 2000;

    // Setting keys
    public static String BACKGROUND_MODE_SETTTINGS =  "back_mode_settings";
    public static String PINCODE_SETTTINGS =  "pin_code_settings";

    public static String RFID_READER_SETTTINGS =  "rfid_reader_settings";
    public static String CODE_READER_EMBEDDED_SETTTINGS =  "code_reader_embedded_settings";
    public static String CODE_READER_SETTTINGS =  "code_reader_settings";
    public static String CODE_EDIT_SETTTINGS =  "code_edit_settings";
    public static String CODE_REQUEST =  "code_request";

    public static String SERVERADDRESS_SETTTINGS =  "server_settings";
    public static String TIMEOUT_BACKGROUND_SETTTINGS =  "timeout_to_backmode_settings";

    public static String QR_SCANNER_TYPE_SETTINGS =  "qr_scanner_types_settings";

    public static String READ_ONLY_QR_SETTINGS =  "read_only_qr_settings";
}
