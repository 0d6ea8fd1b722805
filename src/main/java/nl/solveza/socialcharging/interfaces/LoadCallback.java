/*
 * Generic load callback: onSuccess receives the loaded value of type T, and onFailure receives the
 * Retrofit error.
 */
package nl.solveza.socialcharging.interfaces;

import retrofit.RetrofitError;

public interface LoadCallback<T>
{
    void onSuccess(T data);

    void onFailure(RetrofitError error);
}
