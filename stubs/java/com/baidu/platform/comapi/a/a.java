// Stand-in for Baidu map's internal request class com.baidu.platform.comapi.a.a: the result
// callback type (a_2) and the parsing of a response body, used by b.java in src/main.
package com.baidu.platform.comapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a {

    /** Gets the parsed result of a request, or the HttpClient.HttpStateError it failed with. */
    public interface a_2 {
        void a(Object result);
    }

    /** Parses a response body: a JSONObject when it is JSON, otherwise the text as it is. */
    public static Object a(a outer, String response) {
        if (response != null && response.trim().startsWith("{")) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                // not JSON after all; hand back the text
            }
        }
        return response;
    }
}
