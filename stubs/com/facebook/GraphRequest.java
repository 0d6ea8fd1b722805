// Stand-in for the Facebook SDK's GraphRequest, for the "me" request only. It answers on the main
// thread from the profile set through LoginManager.setProfile: the fields asked for in the
// "fields" parameter (default id,name) that the profile holds; email only with the "email"
// permission. A token that isn't the profile's gets a null object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest
{
    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters)
    {
        mParameters = parameters;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = me();
            mCallback.onCompleted(me, new GraphResponse());
        });
    }

    private JSONObject me()
    {
        JSONObject profile = LoginManager.getProfile();
        if (profile == null || mAccessToken == null || !mAccessToken.getUserId().equals(profile.optString("id")))
        {
            return null;
        }
        JSONObject me = new JSONObject();
        try
        {
            for (String field : mParameters.getString("fields", "id,name").split(","))
            {
                field = field.trim();
                if (profile.has(field) && (!field.equals("email") || mAccessToken.getPermissions().contains("email")))
                {
                    me.put(field, profile.get(field));
                }
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
