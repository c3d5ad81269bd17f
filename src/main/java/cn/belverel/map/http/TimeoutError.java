package cn.belverel.map.http;

import com.android.volley.VolleyError;

/** Indicates that the server did not respond to a request in a reasonable amount of time. */
public class TimeoutError extends VolleyError {}
