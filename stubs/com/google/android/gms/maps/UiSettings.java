// Stand-in for Google Maps' UiSettings. The stand-in map draws no controls and takes no gestures,
// so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings
{
    UiSettings()
    {
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }

    public void setRotateGesturesEnabled(boolean enabled)
    {
    }

    public void setTiltGesturesEnabled(boolean enabled)
    {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled)
    {
    }

    public void setAllGesturesEnabled(boolean enabled)
    {
    }
}
