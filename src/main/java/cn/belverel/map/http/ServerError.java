package cn.belverel.map.http;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/** Indicates that there was a server error. */
public class ServerError extends VolleyError {
  /**
   * Keeps the response so callers can inspect what the server sent back.
   */
  public ServerError(NetworkResponse response) {
    super(response);
  }

  public ServerError() {
    super();
  }
}
