/*
 * Each screen builds its own helper with a context and an optional handler. Commands either start
 * a screen, run a server call in an AsyncTask and show the answer as a toast, or show a dialog.
 * Some of them send message codes to a handler given with the call. HandleOp is the single place
 * where text ops are matched. BookDownload writes the chapter files and index that
 * BookReadActivity reads when it is offline.
 */
package com.ralbezo.core.booklib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralbezo.core.booklib.activity.AboutUsActivity;
import com.ralbezo.core.booklib.activity.AppSettingActivity;
import com.ralbezo.core.booklib.activity.BookPageActivity;
import com.ralbezo.core.booklib.activity.BookReadActivity;
import com.ralbezo.core.booklib.activity.DiscoverWebActivity;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.WebUrlPara;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.entity.book.BookChapterList;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.pay.UserPayActivity;
import com.ralbezo.core.booklib.popup.KeFuPopUp;
import com.ralbezo.core.booklib.popup.LoadingPopUp;
import com.ralbezo.core.booklib.user.UserFeedBackActivity;
import com.ralbezo.core.booklib.user.UserLoginActivity;
import com.ralbezo.core.booklib.user.UserUpdateInfoActivity;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.file.FileUtils;
import com.ralbezo.core.booklib.webservice.BookDataService;
import com.ralbezo.core.booklib.webservice.UserDataService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Runs the app's commands for a screen: the ops that pages, pushes and buttons hand over, and the
 * screens and actions they lead to. Answers go back through the handler given.
 */
public class CommandHelper {
    /**
     * May be an Activity or another context; some commands cast it to Activity.
     */
    private final Context ctx;
    private final Handler handler;

    public CommandHelper(Context ctx, Handler handler) {
        this.ctx = ctx;
        this.handler = handler;
    }

    private CustumApplication GetApplication() {
        return (CustumApplication) ctx.getApplicationContext();
    }

    /**
     * A context that is not an Activity has no task to start into, so the intent gets NEW_TASK.
     */
    private void StartActivity(Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * bookpage, readbook, downbook, topay, tokefu and exit; any other op is ignored.
     */
    public void HandleOp(BookShelfTopRecom recom) {
        // A null op or para becomes "", which matches no branch, so the op is ignored.
        String op = recom.getRecomOp() == null ? "" : recom.getRecomOp();
        String oppara = recom.getOpPara() == null ? "" : recom.getOpPara();
        if (op.equalsIgnoreCase("bookpage")) {
            StartActivity(new Intent(ctx, BookPageActivity.class).putExtra("oppara", oppara));
        } else if (op.equalsIgnoreCase("readbook")) {
            // oppara is turned into a map by LeDuUtil.GetPara, split on "&".
            OpenBook(LeDuUtil.GetPara(oppara, "&"));
        } else if (op.equalsIgnoreCase("downbook")) {
            BookDownload(LeDuUtil.GetPara(oppara, "&"));
        } else if (op.equalsIgnoreCase("topay")) {
            ShowUserPay(oppara);
        } else if (op.equalsIgnoreCase("tokefu")) {
            // This branch and the next cast ctx to Activity, so a helper built on another context
            // throws ClassCastException for these two ops.
            new KeFuPopUp(ctx).ShowPopupFromCenter((Activity) ctx);
        } else if (op.equalsIgnoreCase("exit")) {
            ((Activity) ctx).finishAffinity();
        }
    }

    public void ShowAppSetting() {
        StartActivity(new Intent(ctx, AppSettingActivity.class));
    }

    public void ShowAppAbout() {
        StartActivity(new Intent(ctx, AboutUsActivity.class));
    }

    public void ShowUserLoginActivity() {
        StartActivity(new Intent(ctx, UserLoginActivity.class));
    }

    public void ShowFeedBack() {
        StartActivity(new Intent(ctx, UserFeedBackActivity.class));
    }

    public void ShowUserUpdateActivity() {
        StartActivity(new Intent(ctx, UserUpdateInfoActivity.class));
    }

    /**
     * Opens the pay screen; para names the scene, e.g. "payscene=bookpagechangdu&bookid=5". The
     * screen answers with resultCode 1 and "pay_result".
     */
    public void ShowUserPay(String para) {
        Intent intent = new Intent(ctx, UserPayActivity.class).putExtra("para", para);
        // The result code and "pay_result" come back only to an Activity. From any other context
        // the pay screen just opens.
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, 10000605);
        } else {
            StartActivity(intent);
        }
    }

    public void ShowUserPay() {
        ShowUserPay("payscene=usercenter");
    }

    /**
     * Opens the reading screen for bookid (and booktype, bookname, bookimg) at chapterid.
     */
    public void OpenBook(HashMap<String, String> para) {
        StartActivity(new Intent(ctx, BookReadActivity.class).putExtra("para", para));
    }

    /**
     * Downloads every chapter of bookid into cache/book/bookid/ in the background, with "index"
     * listing the downloaded chapters in order, then marks the book downloaded on the shelf and
     * reports it.
     */
    public void BookDownload(final HashMap<String, String> para) {
        // Without a bookid, "0" is used for both the request and the folder.
        final String bookid = LeDuUtil.GetParaValue(para, "bookid", "0");
        // Set before the task starts and cleared only in onPostExecute, on success and on failure
        // alike.
        GetApplication().setIsOnLineBookDownloadBusy(true);
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                ObjectParsing<BookChapterList> list = BookDataService.GetBookChapterList(ctx, bookid, false);
                // A failed list request returns before the folder is created.
                if (list == null || list.getCode() != 0 || list.getData() == null) {
                    return false;
                }
                File fold = new File(FileUtils.GetAppFold(ctx) + "cache/book/" + bookid + "/");
                fold.mkdirs();
                StringBuilder order = new StringBuilder();
                // Chapters are fetched one after another on the background thread.
                for (BookChapter chapter : list.getData().getChapterList()) {
                    ObjectParsing<BookChapter> down = BookDataService.GetBookChapterDownInfo(ctx, bookid, chapter.getChapterID());
                    // A chapter whose download fails is skipped: no file is written and it is left
                    // out of the index, so the reader's previous and next buttons step over it.
                    if (down != null && down.getCode() == 0 && down.getData() != null) {
                        try (FileOutputStream out = new FileOutputStream(new File(fold, chapter.getChapterID() + ".txt"))) {
                            // The first line is the name and the rest is the content, which is the
                            // layout BookReadActivity splits with split("\n", 2).
                            out.write((down.getData().getChapterName() + "\n" + down.getData().getChapterContent()).getBytes("UTF-8"));
                        } catch (Exception e) {
                            // A write error stops the whole download; the index is not written,
                            // and an index from an earlier download, if there is one, stays as it
                            // was.
                            return false;
                        }
                        // Listed only after its file has been written.
                        order.append(chapter.getChapterID()).append("\n");
                    }
                }
                // Written last, so the reader only sees the new chapter list once every chapter
                // has been handled.
                try (FileOutputStream out = new FileOutputStream(new File(fold, "index"))) {
                    out.write(order.toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    return false;
                }
                // The shelf entry and the server report happen only after the index has been
                // written.
                LeduBookInfo book = LeduBookInfo.GetBookInfo(ctx, para);
                book.setDownState(1);
                book.SaveToDB(ctx);
                BookDataService.UserReportDownBookSuccess(ctx, bookid);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // Runs on the main thread, which also hides the loading popup.
                GetApplication().setIsOnLineBookDownloadBusy(false);
                LoadingPopUp.HidePopup();
                CustomToAst.ShowToast(ctx, ok ? "书籍下载完成" : "书籍下载失败，请稍后再试");
            }
        }.execute();
    }

    /**
     * Posts a comment (bookid, parentid, bookcomment); on success cb gets 10000613 to reload.
     */
    public void BookComment(final HashMap<String, String> par, final Handler cb) {
        new AsyncTask<Object, Object, ObjectParsing<BaseParsing>>() {
            @Override
            protected ObjectParsing<BaseParsing> doInBackground(Object... params) {
                // Missing values fall back to bookid "0", parentid "0" and an empty comment.
                return BookDataService.AddBookComment(ctx, LeDuUtil.GetParaValue(par, "bookid", "0"),
                        LeDuUtil.GetParaValue(par, "parentid", "0"), LeDuUtil.GetParaValue(par, "bookcomment", ""));
            }

            @Override
            protected void onPostExecute(ObjectParsing<BaseParsing> result) {
                if (result == null) {
                    CustomToAst.ShowToast(ctx, "评论提交失败，请稍后再试");
                } else {
                    // Shows the server's message whatever the code is; only code 0 tells cb to
                    // reload.
                    CustomToAst.ShowToast(ctx, result.getMessage());
                    if (result.getCode() == 0) {
                        cb.sendEmptyMessage(10000613);
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows the notice's title and content; OK sends cb 10000616.
     */
    public void AlertNoticeDialog(HashMap<String, String> par, final Handler cb) {
        new AlertDialog.Builder(ctx)
                .setTitle(LeDuUtil.GetParaValue(par, "title", ""))
                .setMessage(LeDuUtil.GetParaValue(par, "content", ""))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK sends the message; closing the dialog any other way sends
                        // nothing.
                        cb.sendEmptyMessage(10000616);
                    }
                }).show();
    }

    public void OpenBlankWeb(String url) {
        // A blank title; the string "[back,close]" goes into the WebUrlPara.
        StartActivity(new Intent(ctx, DiscoverWebActivity.class).putExtra("para", new WebUrlPara(url, "", "[back,close]")));
    }

    public void ShowShare(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        // The chooser opens each time, and the share title is also the chooser's title.
        StartActivity(Intent.createChooser(intent, title));
    }

    /**
     * Asks, then leaves the app.
     */
    public void ShowExit() {
        new AlertDialog.Builder(ctx)
                .setMessage("确定要退出吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands HandleOp a BookShelfTopRecom built from "exit"; the exit branch
                        // calls finishAffinity on ctx as an Activity.
                        HandleOp(new BookShelfTopRecom("exit"));
                    }
                }).show();
    }

    public void ToUpdate(String url) {
        // The intent goes through StartActivity and is not wrapped in a try, unlike joinQQGroup.
        StartActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens QQ's page for joining the group with this key; a toast when QQ is missing.
     */
    public boolean joinQQGroup(Context context, String key) {
        // The key is appended as given. The given context is used directly, without
        // StartActivity's task flag.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            CustomToAst.ShowToast(context, "未安装手机QQ或安装的版本不支持");
            return false;
        }
    }

    /**
     * Asks the server to text a verify code of this type to the phone, and shows its answer.
     */
    public void SendVerifyCode(final String phone, final String codetype) {
        // An invalid number is rejected here, before any request is made.
        if (!LeDuUtil.isMobile(phone)) {
            CustomToAst.ShowToast(ctx, "请输入正确的手机号");
            return;
        }
        new AsyncTask<Object, Object, ObjectParsing<Object>>() {
            @Override
            protected ObjectParsing<Object> doInBackground(Object... params) {
                return UserDataService.GetPhoneVerifyCode(ctx, phone, codetype);
            }

            @Override
            protected void onPostExecute(ObjectParsing<Object> result) {
                CustomToAst.ShowToast(ctx, result != null ? result.getMessage() : "验证码获取失败，请稍后再试");
            }
        }.execute();
    }

    /**
     * Runs the award recommendation the auto-login stored.
     */
    public void HandleAward() {
        // The recommendation is whatever was stored last with setUserRecom; when none is stored, a
        // toast is shown.
        if (GetApplication().getUserRecom() != null) {
            HandleOp(GetApplication().getUserRecom());
        } else {
            CustomToAst.ShowToast(ctx, "暂时没有可以领取的奖励");
        }
    }
}
