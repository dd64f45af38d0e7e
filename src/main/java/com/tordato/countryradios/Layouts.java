package com.tordato.countryradios;

/**
 * Layouts of the bindings that name their layout through this holder.
 */
public abstract class Layouts {
    public static int buttonsRecycler = R.layout.buttons_recycler;
    public static int contentCard = R.layout.content_card;
    public static int dynamicHeader = R.layout.dynamic_header;
    public static int headerProgressList = R.layout.header_progress_list;
    public static int headerProgressTabs = R.layout.header_progress_tabs;
    public static int listSearch = R.layout.list_search;
    public static int searchHeaderScroll = R.layout.search_header_scroll;
    public static int toolbarList = R.layout.toolbar_list_simple;
    public static int toolbarProgressList = R.layout.toolbar_progress_list;
    public static int toolbarRecycler = R.layout.toolbar_recycler;
}
