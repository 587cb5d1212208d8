/*
 * Shared literal values live here as static fields. They include date and time patterns, the
 * conference time zone, page sizes, preference names, string tags, feature flags, analytics
 * templates, extra keys and type codes. Every primitive and string value is a compile-time
 * constant that is copied into the classes reading it. Only the time zone is built at run time.
 * FileUtility builds its storage paths from the directory names below.
 */
package de.evvenix.apps.mevents.euretina2014.utils;

import java.util.TimeZone;

public class Constant {
    
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String TIME_FORMAT = "HH:mm";
    /**
     * The pattern is DATE_FORMAT and TIME_FORMAT joined by one space, with 24-hour HH. Day 5 of
     * month 3 at 2:07 pm gives 05.03, then the four-digit year, then 14:07.
     */
    public static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm";
    /**
     * The zone is resolved once, when the class loads. TimeZone.getTimeZone returns GMT for an ID
     * it does not recognise, so a mistyped ID would shift times without any error.
     */
    public static final TimeZone CONFERENCE_TIME_ZONE = TimeZone.getTimeZone("Europe/Paris");
    
    // Pagings
    public static final int RESOURCE_PAGE_SIZE = 50;
    public static final int PersonalCommentPageSize = 25;
    public static final int CommentPageSize = 10;
    
    //SharedPreferences
    public static final String PREFS_NAME = "MEventsPrefsFile";
    /**
     * This key is read inside the preferences file named by PREFS_NAME. Renaming either string
     * loses values stored under the old names.
     */
    public static final String PREF_DB_TIMESTAMP = "db_timestamp";
    
    /**
     * The two parts join at compile time into 29 characters: A to Z, then Ä, Ö and Ü. Index-based
     * lookups therefore place the umlauts after Z.
     */
    public static final String alphabetList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"+"ÄÖÜ";
    
    /**
     * The sentinel is a long, so it compares directly against long IDs such as NameID.getID().
     */
    public static final long INVALID_ID = -1;
    
    /**
     * Every tag value in this run is distinct, so a single equals test tells them apart. Some
     * values differ from their field names: RoomInfo is Room Info, and Inbox, Outbox and Trashbox
     * are in, out and trash.
     */
    public static final String Separator = "Separator";
    public static final String Title = "Title";
    public static final String Author = "Author";
    public static final String Presentations = "Presentations";
    public static final String Chairs = "Chairs";
    public static final String Biography = "Biography";
    public static final String RoomInfo = "Room Info";
    public static final String Session = "Session";
    public static final String Compose = "Compose";
    public static final String Inbox = "in";
    public static final String Outbox = "out";
    public static final String Trashbox = "trash";
    public static final String Actions = "Actions";
    public static final String AddToPersonalProgramme = "AddToPersonalProgramme";
    public static final String Reply = "Reply";
    public static final String SendAgain = "SendAgain";
    public static final String Comments = "Comments";
    public static final String Comment = "Comment";
    public static final String Empty = "Empty";
    
    /**
     * The flags are compile-time constants, so code under an if on a false flag is left out of the
     * build. Changing a flag means rebuilding every class that reads it. Only
     * HAS_SESSIONS_BY_ROOM, HAS_EPOSTER and HAS_EXHIBITOR are true; the other nine are false.
     */
    public interface Config {
        public final static boolean HAS_EXPLORE = false;
        public final static boolean HAS_MY_ACCOUNT = false;
        public final static boolean HAS_SESSIONS_BY_GROUP = false;
        public final static boolean HAS_SESSIONS_BY_ROOM = true;
        public final static boolean HAS_MESSAGE = false;
        public final static boolean HAS_PLAY_SPLASHSOUND = false;
        public final static boolean HAS_COMMUNITY = false;
        public final static boolean HAS_ABSTRACT = false;
        public final static boolean HAS_EPOSTER = true;     
        public final static boolean HAS_BANNER = false;
        public final static boolean HAS_EXHIBITOR = true;
        public final static boolean HAS_WEBCAST = false;
    }
    
    public final static String booth_information = "Booth information";
    public final static String exhibitor_name = "Name";
    public final static String exhibitor_description = "Description";
    public final static String SCIENTIFIC = "Scientific";
    public final static String EXHIBITION = "Exhibition";
    public final static String main_sponsor_group = "main";
    public final static String sponsor_symbol = "!";
    public final static String miscellaneous_symbol = "#";
    public final static String contact_information = "Contact information";
    public final static String contact_name = "Contact name";
    public final static String contact_address = "Address";
    public final static String contact_email = "Email";
    public final static String contact_homepage = "Homepage";
    public final static String contact_phone = "Phone";
    public final static String contact_fax = "Fax";
    public final static String contact_mobile = "Mobile";
    
    public final static String information = "Information";
    
	public final static String add_to_calendar = "add_to_calendar";
    
    public final static int SEARCH = 100;
    public final static int LOGOUT = 101;
	public final static int EDIT = 103;

    public final static String presentation = "presentation";
    public final static String contentsession = "contentsession";

    /**
     * FileUtility creates MY_ACCOUNT_DIRECTORY under internal app storage and
     * MY_ABSTRACT_DIRECTORY under an app-name folder on external storage.
     */
    public final static String MY_ACCOUNT_DIRECTORY = "mydata";
    public final static String MY_ACCOUNT_IMAGE_NAME = "myImage";
    public final static String MY_ABSTRACT_DIRECTORY = "abstracts";
    public final static String MY_PROFILE_IN_DATA_FILE = "myprofile";
    
    public static final String PUSH_PROJECT_NAME = "ESCRS 2015";
    
    public interface Sex {
        public final static String FEMALE = "f";
        public final static String MALE = "m";
    }
    
    /**
     * The %s slots take String.format arguments in order, so action_exhibitor_detail formatted
     * with 42 gives Exhibitor 42. The four values in statistic_cvar go into JSON text without
     * escaping, so none may contain a double quote or backslash.
     */
    public interface Statistic {
        int piwik_EVENT_ID = 50;
        String piwik_url = "https://stats.example/piwik.php";
        
        String action_start_app = "AppStart";
        String action_exhibitor = "Exhibitor";
        String action_exhibitor_detail = "Exhibitor %s";
        String action_banner = "Banner %s";
        String action_programm = "Programm";
        
        String url_start_app = "http://app.example/App";
        String url_exhibitor = "http://app.example/Exhibitors";
        String url_exhibitor_detail = "http://app.example/Exhibitors/%s";
        String url_banner = "http://app.example/Banner/%s";
        String url_programm = "http://app.example/Programm";
        
        /**
         * [1] 1 = Android Version<br>
         * [2] 2 = App Version<br>
         * [3] 3 = Locale (country, language)<br>
         * [4] 4 = is logged in
         */
        String statistic_cvar = "{\"1\":[\"OS\",\"android %s\"],\"2\":[\"App Version\",\"%s\"],\"3\":[\"Locale\",\"%s\"],\"4\":[\"Logged In\",\"%s\"]}";
    }
    
    public interface CommunityStreamCommentType {
        public final static String RESOURCE = "Resourcecomment";
        public final static String CONTENT_SESSION = "Contentsessioncomment";
    }
    
    /**
     * Each key is distinct, and spellings mix camelCase and snake_case, so reuse the constant
     * rather than retyping the string. MESSAGE has the same value as
     * CommonUtilities.EXTRA_MESSAGE, so both name one key.
     */
    public interface ExtraKey {
        public final static String TYPE_ID = "typeID";
        public final static String MESSAGE = "message";
        public final static String SESSION_ID = "session_id";
        public final static String TITLE = "title";
        public final static String PRESENTATION_ID = "presentation_id";
        public final static String ABSTRACT_ID = "abstract_id";
        public final static String EPOSTER_ID = "eposter_id";
        public final static String USER_ID = "user_id";
       
        public final static String MESSAGE_ID = "message_id";
        public final static String TO_USER_ID = "to_user_id";
        public final static String SOURCE_ID = "source_id";
        public final static String SOURCE_TYPE = "source_type";
        public final static String TO_USER_NAME = "to_user_name";
        public final static String TYPE = "type";
        public final static String DAY = "day";
        public final static String ORIGINAL = "original";
        public final static String FLOOR_TYPE = "floor_type";
        public final static String FLOOR_ID = "floor_id";
        public final static String EXHIBITOR_ID = "exhibitor_id";
        public final static String BOOTH_ID = "booth_id";
        public final static String BOX_TYPE = "boxType";
        public final static String NO_HEADER = "noHeader";
        public final static String VIEW_MODE = "viewMode";
        public final static String GROUP_ID = "groupID";
        public final static String ROOM_ID = "room_id";
        public final static String NO_ROTATE = "no_rotate";
        public final static String VENUE_PATH = "venue_path";
   }
    
    public interface Original {
        public final static String MY_ACCOUNT = "my_account";
        public final static String PRESENTATION_SESSION_DETAIL = "presentation_session_detail";
        public final static String ADD_COMMENT = "add_comment";
    }
    
    /**
     * The codes are not contiguous, so they cannot be used as array indexes without a lookup.
     */
    public interface ResourceTypeID {
        public final static int ABSTRACT = 1;
        public final static int EPOSTER = 4;
        public final static int PRESENTATION = 5;
    }
}
