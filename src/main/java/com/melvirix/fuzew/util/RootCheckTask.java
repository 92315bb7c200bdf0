/*
 * Runs the RootBeer root check on AsyncTask's background thread and hands its result to the
 * listener on the UI thread.
 */
package com.melvirix.fuzew.util;

import android.content.Context;
import android.os.AsyncTask;

import com.scottyab.rootbeer.RootBeer;

import java.lang.ref.WeakReference;

/**
 * Checks the phone for root off the UI thread and reports the result on it.
 */
public class RootCheckTask extends AsyncTask<Boolean, Void, Boolean> {

    public interface RootCheckListener {
        void onCheckRootFinished(boolean rooted);
    }

    private final WeakReference<Context> mContext;
    private final RootCheckListener mListener;

    public RootCheckTask(Context context, RootCheckListener listener) {
        // Only the application context is held, and only weakly, so a pending check keeps no
        // activity alive.
        mContext = new WeakReference<>(context.getApplicationContext());
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        Context context = mContext.get();
        // If the context has been collected, the result is "not rooted".
        return context != null && new RootBeer(context).isRooted();
    }

    @Override
    protected void onPostExecute(Boolean rooted) {
        // A null listener means the result is dropped.
        if (mListener != null) {
            mListener.onCheckRootFinished(rooted);
        }
    }
}
