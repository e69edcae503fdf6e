package com.ralbezo.core.booklib.entity.ad;

import com.ralbezo.core.booklib.entity.BookShelfTopRecom;

/**
 * The right-float ad: its image and the op a tap runs.
 */
public class AppAdInfo {
    private String AdImg;
    private BookShelfTopRecom AdRecom;

    public String getAdImg() {
        return AdImg;
    }

    public void setAdImg(String adImg) {
        AdImg = adImg;
    }

    public BookShelfTopRecom getAdRecom() {
        return AdRecom;
    }

    public void setAdRecom(BookShelfTopRecom adRecom) {
        AdRecom = adRecom;
    }
}
