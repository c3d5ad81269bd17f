package cn.belverel.map.http.toolbox;

import com.android.volley.AuthFailureError;

/** Provides auth tokens. */
public interface Authenticator {
  /** Synchronously retrieves an auth token. */
  public String getAuthToken() throws AuthFailureError;

  /** Invalidate the provided {@code authToken} in the underlying {@code Authenticator}. */
  public void invalidateAuthToken(String authToken);
}
