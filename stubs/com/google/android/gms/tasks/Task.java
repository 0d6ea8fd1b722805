// Stand-in for Google Play services' Task. The stand-ins finish their work when the task is made
// (see Tasks); listeners are always called later on the main thread, also when added afterwards.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception)
    {
        mResult = result;
        mException = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        if (mException == null)
        {
            post(() -> listener.onSuccess(mResult));
        }
        return this;
    }

    // The listener is dropped when the activity has gone away before the result is delivered.
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener)
    {
        if (mException == null)
        {
            post(() -> {
                if (!activity.isFinishing() && !activity.isDestroyed())
                {
                    listener.onSuccess(mResult);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener)
    {
        if (mException != null)
        {
            post(() -> listener.onFailure(mException));
        }
        return this;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
