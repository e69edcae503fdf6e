/*
 * A serializable carrier of one op, its parameter string and a display title. Shelf
 * recommendations, push messages and ad taps share it, and LocalData stores lists of it as JSON.
 */
package com.ralbezo.core.booklib.entity;

import java.io.Serializable;

/**
 * A recommendation: an op for CommandHelper.HandleOp with its parameters, and the title shown for it.
 */
public class BookShelfTopRecom implements Serializable {
    private String RecomOp;
    private String OpPara;
    private String RecomTitle;

    /**
     * JSON parsing uses this constructor to build instances, as for AppAdInfo's AdRecom.
     */
    public BookShelfTopRecom() {
    }

    public BookShelfTopRecom(String recomOp) {
        this.RecomOp = recomOp;
    }

    public BookShelfTopRecom(String recomOp, String opPara) {
        this.RecomOp = recomOp;
        this.OpPara = opPara;
    }

    public String getRecomOp() {
        return RecomOp;
    }

    public void setRecomOp(String recomOp) {
        RecomOp = recomOp;
    }

    public String getOpPara() {
        return OpPara;
    }

    public void setOpPara(String opPara) {
        OpPara = opPara;
    }

    public String getRecomTitle() {
        return RecomTitle;
    }

    public void setRecomTitle(String recomTitle) {
        RecomTitle = recomTitle;
    }
}
