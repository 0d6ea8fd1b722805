// Stand-in for Google Play services' GoogleApiAvailability. There is no Play services app here;
// the stand-ins in stubs/com/google/android/gms take its place, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode)
    {
        return errorCode != ConnectionResult.SUCCESS;
    }

    // Shows a plain dialog naming the error; returns false when there is nothing to show.
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener)
    {
        if (errorCode == ConnectionResult.SUCCESS)
        {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).setOnCancelListener(cancelListener).show();
        return true;
    }
}
