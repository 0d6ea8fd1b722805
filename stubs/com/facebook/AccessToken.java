// Stand-in for the Facebook SDK's AccessToken: the sign-in stand-in's token for one user id and
// the permissions granted with it.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken
{
    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Set<String> permissions)
    {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken()
    {
        return mToken;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public Set<String> getPermissions()
    {
        return mPermissions;
    }
}
