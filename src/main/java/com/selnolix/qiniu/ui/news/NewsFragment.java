package com.selnolix.qiniu.ui.news;

/**
 * 资讯: the latest news flashes of the market, the last tab of the anchor's live screen; a row opens its detail, which
 * can share it to the room.
 */
public class NewsFragment extends NewsFlashFragment {
}
