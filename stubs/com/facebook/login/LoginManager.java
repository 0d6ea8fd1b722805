// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here). Sign-in
// hands back the profile held in this stand-in's own setting, set by a run or a test through
// setProfile (a JSON object with id, name, email, token_for_business, ...). logInWithReadPermissions
// answers the registered callback later on the main thread: onSuccess with a token for that
// profile, or onError when no profile is set.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager
{
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject sProfile;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance()
    {
        return INSTANCE;
    }

    // The stand-in's setting: the Facebook user that signs in; null for none.
    public static synchronized void setProfile(JSONObject profile)
    {
        sProfile = profile;
    }

    public static synchronized JSONObject getProfile()
    {
        return sProfile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        JSONObject profile = getProfile();
        FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null)
            {
                return;
            }
            if (profile == null)
            {
                callback.onError(new FacebookException("No Facebook account is set up in the sign-in stand-in"));
                return;
            }
            String id = profile.optString("id");
            AccessToken token = new AccessToken("stand-in-token-" + id, id, new HashSet<>(permissions));
            callback.onSuccess(new LoginResult(token));
        });
    }

    // The stand-in keeps no session, so there is nothing to end.
    public void logOut()
    {
    }
}
