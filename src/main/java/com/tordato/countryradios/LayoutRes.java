/*
 * Layout resource ids collected as static fields so code can name a layout as LayoutRes.field.
 * Three groups follow: uppercase-suffixed literals, lowercase-suffixed literals, and fields copied
 * from R.layout. Each value is only an id to pass to inflation, not a view.
 */
package com.tordato.countryradios;

public abstract class LayoutRes {
    /**
     * layoutA to layoutV are 22 literal ids rising in value; they lie numerically just above the
     * lowercase group, with layoutz (2131558492) and layoutA (2131558493) one apart.
     */
    public static int layoutA = 2131558493;
    public static int layoutB = 2131558494;
    public static int layoutC = 2131558495;
    public static int layoutD = 2131558496;
    public static int layoutE = 2131558497;
    public static int layoutF = 2131558498;
    public static int layoutG = 2131558519;
    public static int layoutH = 2131558520;
    public static int layoutI = 2131558521;
    public static int layoutJ = 2131558527;
    public static int layoutK = 2131558528;
    public static int layoutL = 2131558551;
    public static int layoutM = 2131558697;
    public static int layoutN = 2131558705;
    public static int layoutO = 2131558706;
    public static int layoutP = 2131558730;
    public static int layoutQ = 2131558741;
    public static int layoutR = 2131558742;
    public static int layoutS = 2131558757;
    public static int layoutT = 2131558758;
    public static int layoutU = 2131558759;
    public static int layoutV = 2131558760;
    /**
     * layouta to layoutz differ from the uppercase fields only by letter case, and Java treats
     * them as separate fields with separate values, so a case slip still compiles but selects
     * another layout; for example layoutA holds 2131558493 while layouta holds 2131558432.
     */
    public static int layouta = 2131558432;
    public static int layoutb = 2131558433;
    public static int layoutc = 2131558434;
    public static int layoutd = 2131558435;
    public static int layoute = 2131558467;
    public static int layoutf = 2131558469;
    public static int layoutg = 2131558470;
    public static int layouth = 2131558471;
    public static int layouti = 2131558472;
    public static int layoutj = 2131558473;
    public static int layoutk = 2131558474;
    public static int layoutl = 2131558475;
    public static int layoutm = 2131558476;
    public static int layoutn = 2131558477;
    public static int layouto = 2131558478;
    public static int layoutp = 2131558479;
    public static int layoutq = 2131558480;
    public static int layoutr = 2131558481;
    public static int layouts = 2131558482;
    public static int layoutt = 2131558483;
    public static int layoutu = 2131558484;
    public static int layoutv = 2131558485;
    public static int layoutw = 2131558487;
    public static int layoutx = 2131558488;
    public static int layouty = 2131558489;
    public static int layoutz = 2131558492;
    /**
     * The remaining 21 fields copy R.layout ids when the class initializes, so they follow the
     * build's generated ids; two keep the resource's snake_case name, layout_native_ad and
     * layout_podcast_episode.
     */
    public static int alarmPreference = R.layout.alarm_preference;
    public static int buttonRow = R.layout.button_row;
    public static int buttonsBar = R.layout.buttons_bar;
    public static int cardDetail = R.layout.card_detail;
    public static int cardItem = R.layout.card_item;
    public static int cardSingleText = R.layout.card_single_text;
    public static int cardTextPair = R.layout.card_text_pair;
    public static int constraintButton = R.layout.constraint_button;
    public static int fragmentRecommended = R.layout.fragment_recommended;
    public static int layout_native_ad = R.layout.layout_native_ad;
    public static int layout_podcast_episode = R.layout.layout_podcast_episode;
    public static int linearHeader = R.layout.linear_header;
    public static int listingFrame = R.layout.listing_frame;
    public static int listingItem = R.layout.listing_item;
    public static int mainActivityList = R.layout.main_activity_list;
    public static int notificationSuggestionsExpanded = R.layout.notification_suggestions_expanded;
    public static int notificationSuggestionsSmall = R.layout.notification_suggestions_small;
    public static int preferenceSleepTimer = R.layout.preference_sleep_timer;
    public static int relativeHeader = R.layout.relative_header;
    public static int toolbarList = R.layout.toolbar_list;
    public static int webView = R.layout.web_view;
}
