/*
 * Bridges HttpClient results to an a.a_2 callback: errors pass straight through, while a success
 * response is first converted by a.a together with the outer a.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
    final a outer;
     final a.a_2 callback;

     b(a outer, a.a_2 callback){
         this.outer = outer;
        this.callback = callback;
    }

    public void onFailed(HttpClient.HttpStateError error) {
        this.callback.a(error);
    }

    public void onSuccess(String response) {
        this.callback.a(a.a(this.outer, response));
    }
}
