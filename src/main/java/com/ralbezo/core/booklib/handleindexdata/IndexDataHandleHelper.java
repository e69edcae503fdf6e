package com.ralbezo.core.booklib.handleindexdata;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.utility.DisplayUtil;

/**
 * Renders a page's parts, its books and then its links, as rows of the root view. The first parts
 * are added at once; each later one is asked for with 20000005 (its index in msg.obj), which the
 * screen answers with LoadNextView, and 20000001 follows the last. A book row sends 10000015 with
 * its book; a link row runs its op.
 */
public class IndexDataHandleHelper {
    private static final int FIRSTPARTS = 4;
    private IndexData page = null;
    private ViewGroup root = null;
    private CommandHelper helper = null;

    public void HandleView(Activity ctx, CommandHelper helper, ViewGroup root, IndexData page, Handler cb) {
        this.page = page;
        this.root = root;
        this.helper = helper;
        for (int i = 0; i < Math.min(FIRSTPARTS, PartCount()); i++) {
            AddPart(ctx, i, cb);
        }
        AskNext(cb, FIRSTPARTS);
    }

    /**
     * Adds part index when it is the next one of the page shown now.
     */
    public void LoadNextView(Activity ctx, int index, Handler cb) {
        if (page != null && index < PartCount() && index == root.getChildCount()) {
            AddPart(ctx, index, cb);
            AskNext(cb, index + 1);
        }
    }

    private int PartCount() {
        return Size(page.getBooks()) + Size(page.getLinks());
    }

    private static int Size(java.util.List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Asks for part index, or says with 20000001 that the page is complete.
     */
    private void AskNext(Handler cb, int index) {
        if (index < PartCount()) {
            cb.sendMessage(cb.obtainMessage(20000005, String.valueOf(index)));
        } else {
            cb.sendEmptyMessage(20000001);
        }
    }

    private void AddPart(Activity ctx, int index, final Handler cb) {
        TextView row = new TextView(ctx);
        int padding = DisplayUtil.dip2px(ctx, 12);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16);
        int books = Size(page.getBooks());
        if (index < books) {
            final LeduBookInfo book = page.getBooks().get(index);
            row.setText("《" + book.getBookName() + "》");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.sendMessage(cb.obtainMessage(10000015, book));
                }
            });
        } else {
            final BookShelfTopRecom link = page.getLinks().get(index - books);
            row.setText(link.getRecomTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.HandleOp(link);
                }
            });
        }
        root.addView(row);
    }
}
