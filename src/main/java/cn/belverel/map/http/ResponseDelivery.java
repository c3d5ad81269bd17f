package cn.belverel.map.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Delivers responses and errors.
 */
public interface ResponseDelivery {
  /**
   * Delivers a response for the given request.
   */
  public void postResponse(Request<?> request, Response<?> response);

  /**
   * Delivers a response for the given request; the provided
   * Runnable is passed along with it.
   */
  public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

  /**
   * Posts an error for the given request.
   */
  public void postError(Request<?> request, VolleyError error);
}
