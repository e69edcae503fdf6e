package com.ralbezo.core.booklib.activity;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.entity.WebUrlPara;

/**
 * The main screen: the site's home page for the reader's preference. Back goes through the
 * double-press exit instead of closing it.
 */
public class MainActivity extends DiscoverWebActivity {
    @Override
    public WebUrlPara SetWebUrlPara() {
        return new WebUrlPara(getString(R.string.SCApi) + "index?readsex=" + application.GetReadSex(this), "书城", "[back]");
    }

    @Override
    public Boolean SetCanClose() {
        return false;
    }
}
