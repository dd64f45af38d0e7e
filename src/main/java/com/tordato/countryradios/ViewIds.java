package com.tordato.countryradios;

/**
 * View ids of the bindings that look their views up through this holder.
 */
public abstract class ViewIds {
    public static int actionButton = R.id.action_button;
    public static int bottomFrame = R.id.bottom_frame;
    public static int card = R.id.card;
    public static int cardButton = R.id.card_button;
    public static int cardGroup = R.id.card_group;
    public static int cardImage = R.id.card_image;
    public static int cardText = R.id.card_text;
    public static int contentContainer = R.id.content_container;
    public static int contentLayout = R.id.content_layout;
    public static int coordinatorLayout = R.id.coordinator_layout;
    public static int detailRecyclerView = R.id.detail_recycler_view;
    public static int dynamicHeader = R.id.dynamic_header;
    public static int emptyText = R.id.empty_text;
    public static int headerRecyclerView = R.id.header_recycler_view;
    public static int imageButton = R.id.image_button;
    public static int imageView = R.id.image_view;
    public static int listRecyclerView = R.id.list_recycler_view;
    public static int listTitleText = R.id.list_title_text;
    public static int loadingProgressBar = R.id.loading_progress_bar;
    public static int messageText = R.id.message_text;
    public static int primaryText = R.id.primary_text;
    public static int progressBar = R.id.progress_bar;
    public static int recyclerView = R.id.recycler_view;
    public static int roundedContainer = R.id.rounded_container;
    public static int scrollView = R.id.scroll_view;
    public static int searchCoordinatorLayout = R.id.search_coordinator_layout;
    public static int searchRecyclerView = R.id.search_recycler_view;
    public static int secondButton = R.id.second_button;
    public static int secondaryText = R.id.secondary_text;
    public static int subtitleText = R.id.subtitle_text;
    public static int tabsRecyclerView = R.id.tabs_recycler_view;
    public static int titleText = R.id.title_text;
    public static int toolbar = R.id.toolbar;
    public static int toolbarRecyclerView = R.id.toolbar_recycler_view;
    public static int toolbarText = R.id.toolbar_text;
    public static int topFrame = R.id.top_frame;
}
