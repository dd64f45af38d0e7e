/*
 * String resource ids on an abstract holder: 74 literal ids followed by 30 fields copied from
 * R.string at class initialization. Every field stores an int id, not text; the text comes from
 * Context.getString or Resources.getString and so follows the device configuration. None of the
 * fields is final, so they are not compile-time constants: they cannot be switch case labels, and
 * each read sees the value currently stored.
 */
package com.tordato.countryradios;

public abstract class StringRes {
    /**
     * stringUpperA to stringUpperZ are 26 literals whose values rise with the letter; their range
     * (2132017391 to 2132017827) lies between the plain lowercase series and the 0-suffixed
     * series, so no literal in this class repeats another.
     */
    public static int stringUpperA = 2132017391;
    public static int stringUpperB = 2132017393;
    public static int stringUpperC = 2132017394;
    public static int stringUpperD = 2132017399;
    public static int stringUpperE = 2132017443;
    public static int stringUpperF = 2132017450;
    public static int stringUpperG = 2132017452;
    public static int stringUpperH = 2132017454;
    public static int stringUpperI = 2132017456;
    public static int stringUpperJ = 2132017462;
    public static int stringUpperK = 2132017463;
    public static int stringUpperL = 2132017485;
    public static int stringUpperM = 2132017490;
    public static int stringUpperN = 2132017491;
    public static int stringUpperO = 2132017589;
    public static int stringUpperP = 2132017600;
    public static int stringUpperQ = 2132017601;
    public static int stringUpperR = 2132017602;
    public static int stringUpperS = 2132017603;
    public static int stringUpperT = 2132017604;
    public static int stringUpperU = 2132017605;
    public static int stringUpperV = 2132017606;
    public static int stringUpperW = 2132017608;
    public static int stringUpperX = 2132017703;
    public static int stringUpperY = 2132017704;
    public static int stringUpperZ = 2132017827;
    /**
     * Lowercase fields alternate between two series: stringa to stringz (26 ids, 2132017219 to
     * 2132017378) and stringa0 to stringv0 (22 ids, 2132017866 to 2132018205); w to z have no
     * 0-suffixed partner, and a letter's pair, such as stringa and stringa0, holds two different
     * ids.
     */
    public static int stringa = 2132017219;
    public static int stringa0 = 2132017866;
    public static int stringb = 2132017220;
    public static int stringb0 = 2132017867;
    public static int stringc = 2132017226;
    public static int stringc0 = 2132018149;
    public static int stringd = 2132017242;
    public static int stringd0 = 2132018152;
    public static int stringe = 2132017248;
    public static int stringe0 = 2132018153;
    public static int stringf = 2132017251;
    public static int stringf0 = 2132018154;
    public static int stringg = 2132017270;
    public static int stringg0 = 2132018155;
    public static int stringh = 2132017276;
    public static int stringh0 = 2132018156;
    public static int stringi = 2132017282;
    public static int stringi0 = 2132018157;
    public static int stringj = 2132017283;
    public static int stringj0 = 2132018159;
    public static int stringk = 2132017284;
    public static int stringk0 = 2132018160;
    public static int stringl = 2132017305;
    public static int stringl0 = 2132018163;
    public static int stringm = 2132017310;
    public static int stringm0 = 2132018164;
    public static int stringn = 2132017312;
    public static int stringn0 = 2132018165;
    public static int stringo = 2132017335;
    public static int stringo0 = 2132018167;
    public static int stringp = 2132017336;
    public static int stringp0 = 2132018168;
    public static int stringq = 2132017337;
    public static int stringq0 = 2132018180;
    public static int stringr = 2132017338;
    public static int stringr0 = 2132018185;
    public static int strings = 2132017340;
    public static int strings0 = 2132018202;
    public static int stringt = 2132017341;
    public static int stringt0 = 2132018203;
    public static int stringu = 2132017354;
    public static int stringu0 = 2132018204;
    public static int stringv = 2132017360;
    public static int stringv0 = 2132018205;
    public static int stringw = 2132017372;
    public static int stringx = 2132017373;
    public static int stringy = 2132017377;
    public static int stringz = 2132017378;
    /**
     * From here each field copies an R.string id. Five of them (the three alarm fields and the two
     * sleep-timer fields) point at resources named pref_key_, and the int is the id of that text,
     * so using it as a preference key means resolving it to a String first.
     */
    public static int alarmDaysKey = R.string.pref_key_alarm_week_days;
    /**
     * Despite its name, alarmDefaultValue refers to pref_key_alarm_time, with the same pref_key_
     * naming as the alarm key fields beside it.
     */
    public static int alarmDefaultValue = R.string.pref_key_alarm_time;
    public static int alarmEnabledKey = R.string.pref_key_alarm_enabled;
    public static int dataCollectionMessage = R.string.data_collection_message;
    public static int dataCollectionTitle = R.string.data_collection_title;
    public static int emptyListMessage = R.string.empty_list_message;
    public static int errorMessage = R.string.error_message;
    public static int forcedCountryCode = R.string.forced_country_code;
    /**
     * The weekday fields are declared alphabetically among the others, giving friday, monday,
     * saturday, sunday, thursday, tuesday, wednesday rather than calendar order; code needing week
     * order has to list them itself.
     */
    public static int friday = R.string.friday;
    public static int listingTypeGridKey = R.string.listing_type_grid_key;
    public static int monday = R.string.monday;
    public static int noFavorites = R.string.no_favorites;
    public static int numberPickerValueFormat = R.string.number_picker_value_format;
    public static int prefKeySleepTimerDuration = R.string.pref_key_sleep_timer_duration;
    /**
     * prefKeySleepTimerStart points at pref_key_sleep_timer_date, so the field name and the
     * resource name differ.
     */
    public static int prefKeySleepTimerStart = R.string.pref_key_sleep_timer_date;
    public static int proDescriptionOff = R.string.pro_description_off;
    public static int proDescriptionOn = R.string.pro_description_on;
    public static int recommendedTitle = R.string.recommended_title;
    public static int saturday = R.string.saturday;
    public static int sleepTimerDurationTitle = R.string.sleep_timer_duration_title;
    public static int snackbarAction = R.string.snackbar_action;
    public static int snackbarMessage = R.string.snackbar_message;
    public static int suggestionsChannelName = R.string.suggestions_channel_name;
    public static int suggestionsHeaderFormat = R.string.suggestions_header_format;
    public static int sunday = R.string.sunday;
    public static int thursday = R.string.thursday;
    public static int top_by_country = R.string.top_by_country;
    public static int top_by_genre = R.string.top_by_genre;
    public static int tuesday = R.string.tuesday;
    public static int wednesday = R.string.wednesday;
}
