/*
 * Holds the app's shared constants in one place: integer codes for actions, activity requests and
 * results, and errors, plus string identifiers for server values, text and preference keys,
 * broadcast actions, push commands, font paths, and geofence settings. Every field is static
 * final, so the class has no mutable state and no methods, and nothing in it depends on call
 * order.
 */
package com.lanvaria.myseryshop492187.utils;

import android.net.Uri;

import com.lanvaria.myseryshop492187.R;

/**
 * Used only through its static fields; it declares no constructor, so the implicit public one
 * exists, but an instance carries nothing.
 */
public class Cons {
    /**
     * Remote config Listener ids.
     */
    public static final int SHOPPER_REALTIME_CONFIG_LISTENER_ID = 1;

    /**
     * Constantes de densidad de pantalla.
     */
    public static final String XXXHDPI = "4.0";
    /**
     * The density values are strings, not numbers, so they match only by exact text: compared with
     * equals, "3" would not match XXHDPI's "3.0".
     */
    public static final String XXHDPI = "3.0";
    public static final String XHDPI = "2.0";
    public static final String HDPI = "1.5";
    public static final String MDPI = "1.0";
    public static final String LDPI = "0.75";


    // Mixpanel token
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Constantes de API.
     */
    public static final int NO_ACTION =  0;
    /**
     * The action codes are consecutive ints from NO_ACTION = 0 to ACTION_CALL = 5, so the next
     * free value is 6.
     */
    public static final int ACTION_WIFI_SETTINGS =  1;
    public static final int ACTION_LOGIN =  2;
    public static final int ACTION_UPDATE =  3;
    public static final int ACTION_UPDATE_PROFILE =  4;
    public static final int ACTION_CALL = 5;

    /**
     * Constantes de Request.
     */
    public static final int GALLERY_REQUEST = 1000;
    /**
     * Every request code in this group, from 1000 up to SCANNER_REQUEST's 10000, stays under
     * 65536, the limit androidx fragment activities put on request codes.
     */
    public static final int CAMERA_REQUEST = 2000;
    public static final int CAMERA_REQUEST2 = 2002;
    public static final int FILTERS_REQUEST = 3000;
    public static final int GPS_REQUEST = 4000;
    public static final int CHOOSE_ON_MAP_REQUEST = 6000;
    public static final int TAKE_FRONT_CI_PICTURE = 2001;
    public static final int TAKE_BACK_CI_PICTURE = 2002;
    public static final int TAKE_SELFIE_PICTURE = 2003;
    public static final int SIGN_PDF = 2004;
    public static final int DNI_SELECT = 2005;
    public static final int SCANNER_REQUEST = 10000;

    /**
     * Constantes de imágenes generales.
     */
    public static final String PLACEHOLDER_URL_PROFILE= String.valueOf(Uri.parse("android.resource://com.lanvaria.myseryshop492187/drawable/profile_placeholder"));
    /**
     * Like PLACEHOLDER_URL_PROFILE above, this passes a Uri to String.valueOf, which returns the
     * Uri's toString(), so the field holds the android.resource text naming the drawable by
     * package and resource name rather than by numeric id.
     */
    public static final String PLACEHOLDER_URL_MISSIONS= String.valueOf(Uri.parse("android.resource://com.lanvaria.myseryshop492187/drawable/placeholder_missions"));
    /**
     * Each profile field and its ERROR_ counterpart hold the same drawable id, and the two
     * missions fields do too, so a loading image and a failed image look the same.
     */
    public static final int PLACEHOLDER_DRAWABLE_PROFILE = R.drawable.profile_placeholder;
    public static final int ERROR_DRAWABLE_PROFILE = R.drawable.profile_placeholder;
    public static final int PLACEHOLDER_DRAWABLE_MISSIONS = R.drawable.placeholder_missions;
    public static final int ERROR_DRAWABLE_MISSIONS = R.drawable.placeholder_missions;



    /**
     * Constantes de errores que no dependen de SUCCESS.
     */
    public static final int NO_ERROR = 0; // resultado correcto
    /**
     * The sixteen error codes declared from NO_ERROR down to ERROR_FACCEBOOK_EMAIL_MATCH are all
     * distinct. The internal ones sit in the 1000s, above the 401, 408 and 422 used for login
     * errors.
     */
    public static final int ERROR_NO_INTERNET = 1001; // no tiene internet
    public static final int ERROR_TIMEOUT = 1002; // timeout de conexion
    public static final int ERROR_GENERAL = 1003; // problema interno, generalmente los valores del JSON devueltos por el servicio no coinciden con los esperados
    public static final int ERROR_SERVICE = 1004; // error recibido del servidor
    public static final int ERROR_BANK_PROFILE = 1005; // debe completar el perfil
    public static final int ERROR_LOGIN_SESSION = 1006; // No hay una sesion abierta
    public static final int ERROR_CONECT_FACEBOOK = 1009; // No se conecta se accede a FACEBOOK

    /**
     * Constantes de errores recibidos a partir de login.
     */
    public static final int ERROR_UNAUTHORIZED = 401; // No autorizado
    public static final int ERROR_UNPROCESSABLE_ENTITY = 1011; // Entidad improcesable
    public static final int ERROR_INVALID_PARAMS = 422; // Parámetros no válidos
    /**
     * ERROR_REQUEST_TIME_OUT (408) and ERROR_TIMEOUT (1002) are different values, so a handler
     * that tests one code will not catch the other.
     */
    public static final int ERROR_REQUEST_TIME_OUT = 408;//Time out

    /**
     * Constantes de errores que son detectados a nivel interno de la app
     */
    public static final int ERROR_FILE_NOT_FOUND = 1021; // No se encuentra archivos
    /**
     * The internal codes are declared out of numeric order: 1021, 1020, 1022, then 1010.
     * ERROR_FACCEBOOK_EMAIL_MATCH takes 1010, one above ERROR_CONECT_FACEBOOK's 1009.
     */
    public static final int ERROR_UPLOAD_IMAGES = 1020; // No se suben las imagenes
    public static final int ERROR_UPLOAD_IMAGE = 1022; // No se sube la imagen
    public static final int ERROR_FACCEBOOK_EMAIL_MATCH = 1010; // En el login con facebook el email ya existe

    /**
     * Constantes backgrounds status de misions.
     */
    public static final String MISSION_STATUS_TAKEN = "taken";
    /**
     * Status values are lowercase snake_case text, and equals is case-sensitive, so "Taken" would
     * not match MISSION_STATUS_TAKEN.
     */
    public static final String MISSION_STATUS_COLLECTING_STAKEHOLDERS = "collecting_stakeholders";
    public static final String MISSION_STATUS_INITIAL = "initial";


    /**
     * Constantes de origen de campañas.
     */
    public static final String CS_DEFAULT = "default";
    public static final String CS_CORPORATE = "corporate";

    /**
     * Constantes de orientación de los paneles de imagenes
     */
    public static final String ORIENTATION_UNDEFINED = "undefined";
    /**
     * ORIENTATION_UNDEFINED is an ordinary string value, "undefined", not a null marker.
     */
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_VERTICAL = "vertical";

    /**
     * Constantes de tipo de elementos.
     */
    public static final String VIEW_IMAGE = "Image";
    /**
     * The view type names mix capitalized words ("Image", "Html") with camelCase ones
     * ("textInput", "imageInput"). String equality is case-sensitive, so "image" would not match
     * VIEW_IMAGE.
     */
    public static final String VIEW_HTML = "Html";
    public static final String VIEW_EDIT_TEXT_SINGLE_LINE = "textInput";
    public static final String VIEW_EDIT_TEXT_MULTI_LINE = "textArea";
    public static final String VIEW_IMAGE_INPUT = "imageInput";
    public static final String VIEW_RADIO_BUTTON = "radio";
    public static final String VIEW_CHECK_BOX = "checkbox";
    public static final String VIEW_SELECT = "select";
    public static final String VIEW_CAMERA_SCANNER = "cameraScanner";

    public static final String RS_OUT_OF_COVERAGE = "out_of_coverage";
    public static final String RS_DANGEROUS = "dangerous";
    public static final String RS_BAD_ADDRESS = "bad_address";
    public static final String RS_GEO_ERROR = "geo_error";

    /**
     * Constantes para los status de los state of comision para ver si podemos postularnos o debe aprobarnos el back.
     */
    public static final String TOC_CONFIRMED_STATE = "confirmed";
    public static final String TOC_PARTIAL_STATE = "partial";
    public static final String TOC_FACE_VS_FACE_MISSION_STATE = "mission";

    /**
     * Constantes de wall type.
     */
    public static final String WT_LATAM = "latam";

    /**
     * Constantes para portales.
     */
    public static final String CT_GEO = "geo";
    public static final String CT_SCOUT = "scout";
    public static final String CT_SURVEY = "survey";

    /**
     * Constantes de publicidad.
     */
    public static final String CAMPAIN_INFORMATION_TEXT = "text";
    /**
     * CAMPAIN_INFORMATION_IMAGE is lowercase "image", while VIEW_IMAGE is "Image", so the two are
     * not interchangeable in comparisons.
     */
    public static final String CAMPAIN_INFORMATION_IMAGE = "image";
    public static final String CAMPAIN_INFORMATION_VIDEO = "video";

    /**
     * The leading "://" is part of the key. GEOFENCES_ADDED_KEY becomes
     * "://com.lanvaria.myseryshop492187.GEOFENCES_ADDED_KEY".
     */
    private static final String PACKAGE_NAME = "://com.lanvaria.myseryshop492187";
    public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";

    /**
     * Constantes de Strings.
     * dinamic texts
     * shared preferencs
     * eventbus
     */
    public static final String DT_LOCATION = "location";
    /**
     * When a DT_ key is passed to DynamicsTexts.getText, it is first looked up in the saved JSON's
     * "vocabulary" object. If the entry is absent or empty, the key is used as an Android string
     * resource name, so each value should also name a string resource.
     */
    public static final String DT_INIT_MISSION = "init_mission";
    public static final String DT_EXIT_MISSION_TITLE = "exit_mission_title";
    public static final String DT_EXIT_MISSION_MESSAGE = "exit_mission_message";
    public static final String DT_INPUT_EMAIL = "input_email";
    public static final String DT_INPUT_PASSWORD = "input_password";
    public static final String DT_FORGOT_PASS = "forgot_pass";
    public static final String DT_ACTION_YES = "action_yes";
    public static final String DT_ACTION_NO = "action_no";
    public static final String DT_ACTION_OK = "action_ok";
    public static final String DT_SESSION = "ok_session";
    public static final String DT_TITLE_ACTIVE_MISSIONS = "title_active_missions";
    public static final String DT_TITLE_TIME_LINE = "title_time_line";
    public static final String DT_ERROR_NO_SESSION = "error_no_session";
    public static final String DT_ERROR_GENERAL = "error_general";
    /**
     * These DT_ERROR_ keys share wording with the int error codes above, but Cons holds no mapping
     * from a code to its text key.
     */
    public static final String DT_ERROR_NO_INTERNET = "error_no_internet";
    public static final String DT_ERROR_TIMEOUT = "error_timeout";
    public static final String DT_ERROR_SERVICE = "error_service";
    public static final String DT_ERROR_BANK_PROFILE = "error_bank_profile";
    public static final String DT_ERROR_LOGIN_SESSION = "error_login_session";
    public static final String DT_ERROR_FACEBOOK = "error_facebook";
    public static final String DT_ERROR = "error";
    public static final String DT_ERROR_GET_MISSIONS = "error_get_missions";
    public static final String DT_ERROR_CONNECTIONLESS = "error_connectionless";
    public static final String DT_ERROR_LOGIN_CANCEL = "error_login_cancel";
    public static final String DT_ERROR_CONECT_FACEBOOK = "error_conect_facebook";
    public static final String DT_ERROR_API = "error_api";
    public static final String DT_ERROR_API_TITLE = "error_api_title";
    public static final String DT_ERROR_THIRD_PARTY_TITLE = "error_third_party_title";
    public static final String DT_ERROR_THIRD_PARTY = "error_third_party";
    public static final String DT_ERROR_SYSTEM_TITLE = "error_system_title";
    public static final String DT_ERROR_SYSTEM = "error_system";


    /**
     * The stored key text does not always follow the field name, and it mixes camelCase,
     * snake_case and run-together words. For example, SP_MISSIONS_SYNC is "missionssync" and
     * SP_POSITION_PREFERENCE is "positiopreference", so always use the field rather than retyping
     * the text.
     */
    public static final String SP_ACTIVATE_VIEW_KEY = "activateViewKey";
    public static final String SP_FIRST_TIME = "first_time";
    public static final String SP_FIRST_TIME_VERIFICATION = "verification";
    public static final String SP_USER = "user";
    public static final String SP_CAMPAINS = "campains";
    public static final String SP_CAMPAINS_FILTERS = "campains_filters";
    public static final String SP_MISSIONS = "missions";
    public static final String SP_MISSIONS_SYNC = "missionssync";
    public static final String SP_COMMUNICATION_TOKEN = "communicationtoken";
    public static final String SP_LEVEL_RANGE = "levelrange";
    public static final String SP_LAST_LOCATION = "lastlocation";
    public static final String SP_LAST_MAIL_USED = "lastmailused";
    public static final String SP_LAST_POSITION = "lastposition";
    public static final String SP_GEOFENCING_NOTIFICATION = "geofencing_notification";
    public static final String SP_CALL_COUNTER = "callcounter";
    public static final String SP_DYNAMICS_TEXTS = "dynamictexts";
    public static final String SP_AMOUNT_PREFERENCE = "amountPreference";
    public static final String SP_POSITION_PREFERENCE = "positiopreference";
    public static final String SP_REQUEST_IMAGES_URL = "request_images";
    public static final String SP_LOCAL_IMAGES = "local_images";
    public static final String SP_IMEI = "imei";
    public static final String SP_AUDIO_ERRORS = "audio_with_errors";
    public static final String SP_IMAGES_ERRORS = "images_with_errors";
    public static final String SP_FALDONS = "faldons";
    public static final String SP_BADGE_MY_MISSIONS = "badge_my_missions";
    public static final String SP_FALDON_STRING_ID = "faldon_string_";
    public static final String SP_FALDON_BARCODE_SCANERS = "faldon_barcode_scaners_tres";

    /**
     * Constantes EventBus.
     */
    public static final String PM_ACTIVITY = "1";
    /**
     * The PM_ values are strings "1" to "4", not ints, so they must be compared with equals.
     */
    public static final String PM_EXTRA_COMMAND = "2";
    public static final String PM_INFORMATION = "3";
    public static final String PM_SUPPORT_CENTER = "4";
    /**
     * A broadcast reaches a receiver only if its action string matches the receiver's filter
     * exactly, so these three values must be identical on both sides.
     */
    public static final String BROADCAST_ACTION = "com.lanvaria.myseryshop492187.activities.displayevent";
    public static final String BROADCAST_ACTION_FORCE_CLOSE = "com.lanvaria.myseryshop492187.activities.forcecloce";
    public static final String BROADCAST_ACTION_APROVED_TRAINING = "com.lanvaria.myseryshop492187.activities.aprovedtraining";
    /**
     * Constantes de PUSH Commands.
     */
    public static final String EC_NAME = "extra_command";
    /**
     * The command values are numeric strings compared as text, so "101" and "1010" are different
     * commands despite the shared prefix.
     */
    public static final String EC_REFRESH_ALL_MISSIONS = "101";
    public static final String EC_REFRESH_MISSION = "102";
    public static final String EC_DELETE_MISSION = "103";
    public static final String EC_UPDATE_BADGE_1 = "104";
    public static final String EC_UPDATE_BADGE_2 = "108";
    public static final String EC_UPDATE_TOTAL_PAYMENT = "109";
    public static final String EC_REFRESH_CAMPAIN = "1010";
    public static final String EC_FORCE_CLOSE = "1011";
    public static final String EC_APROVED_TRAINING = "1050";
    public static final String EC_RESTARTAPP = "2000";

    /**
     * Request codes to start Activities where the result should be caught.
     */
    public static final int MISSION_DETAILS_REQUEST = 7000;
    public static final int TOC_VERIFICATION = 8000;
    public static final int UPDATE_HEADQUARTER = 9000;
    /**
     * These are the app's own result codes, 1 to 3. They differ from Android's Activity.RESULT_OK
     * (-1) and RESULT_CANCELED (0), so checks must use these constants.
     */
    public static final int VERIFICATION_RESULT_OK = 1;
    public static final int VERIFICATION_RESULT_CANCELED = 2;
    public static final int VERIFICATION_RESULT_DOC_PENDING = 3;



    public static final String VERIFICATION_INTENT_TAG = "verificate_result";

    /**
     * FONT_REGULAR and FONT_ITALIC_LIGTH hold the same path, so both give the Light face.
     */
    public static final String FONT_REGULAR = "fonts/branding/Branding-Light.otf";
    public static final String FONT_BOLD = "fonts/branding/Branding-Medium.otf";
    public static final String FONT_ITALIC_LIGTH = "fonts/branding/Branding-Light.otf";

    /**
     * Constants for Geofencing
     */
    // The radius, in meters, for the geofence
    public static final float GEOFENCE_RADIUS_IN_METERS = 1000;
    // Geofencing time to expiration constants
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
    /**
     * The hours field is a long, so 12 * 60 * 60 * 1000 is computed in long arithmetic, giving
     * 43,200,000 ms (12 hours).
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    /**
     * Constants of the state of the documents signature.
     */
    public static final String DOC_SIGNING_ENTITY_DOUBLE = "double";
    /**
     * The signing entity values ("double", "other", "admin_user") and the trigger values below are
     * plain lowercase strings matched by exact text.
     */
    public static final String DOC_SIGNING_ENTITY_OTHER = "other";
    public static final String DOC_SIGNING_ENTITY_USER = "admin_user";
    public static final String DOC_TRIGGER_ACTION_START = "before_start_up";
    public static final String DOC_TRIGGER_ACTION_FINISH = "before_finish";
    public static final String PA_STATUS_DISAPPROVED="disapproved";
}
