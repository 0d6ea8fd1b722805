// Stand-in for the Facebook SDK's CallbackManager. The sign-in stand-in opens no Facebook screen,
// so no activity result belongs to it (LoginManager answers its callback directly).
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory
    {
        public static CallbackManager create()
        {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
