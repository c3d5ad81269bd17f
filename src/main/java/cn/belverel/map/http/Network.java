package cn.belverel.map.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/** An interface for performing requests. */
public interface Network {
  /**
   * Performs the specified request.
   * @param request Request to process
   * @return A {@link NetworkResponse} for the request
   * @throws VolleyError on errors
   */
  public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
