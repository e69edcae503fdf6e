package com.ralbezo.core.booklib.utility.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * Binds a push id to the user on the server; the arguments are the push name and the push id.
 */
public class AsyncTaskPushAccountBind extends AsyncTask<String, Object, ObjectParsing<BaseParsing>> {
    private final Context ctx;

    public AsyncTaskPushAccountBind(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected ObjectParsing<BaseParsing> doInBackground(String... params) {
        return UserDataService.UserBindPushAccount(ctx, params[0], params[1]);
    }
}
