/*
 * Network error subtype whose constructors pass an optional cause to NetworkError.
 */
package cn.belverel.map.http;

import com.android.volley.NetworkError;

public class NoConnectionError extends NetworkError {
  public NoConnectionError() {
    super();
  }

  public NoConnectionError(Throwable reason) {
    super(reason);
  }
}
