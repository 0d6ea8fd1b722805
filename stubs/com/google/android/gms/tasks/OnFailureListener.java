// Stand-in for Google Play services' OnFailureListener (tasks API).
package com.google.android.gms.tasks;

public interface OnFailureListener
{
    void onFailure(Exception e);
}
