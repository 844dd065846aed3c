/*
 * Makes one blocking HTTP GET with a new Apache client and parses the answer body as a single JSON
 * object.
 */
package com.elvelia.tv.manager;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonFetcher {

    /**
     * Returns the body of a 200 answer parsed as a JSONObject, and null on any failure.
     */
    public static JSONObject fetch(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        // The finally block shuts the client down on every path, including the early null return
        // for a non-200 status.
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return null;
            // The body is decoded as UTF-8. A JSON array or unparsable text throws JSONException,
            // which the catch below turns into null.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.e("JsonFetcher", "Message : " + e.getMessage());
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
