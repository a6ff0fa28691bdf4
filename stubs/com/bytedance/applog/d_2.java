/*
 * Stand-in for the analytics SDK's log-id callback: a(result) receives the id in result.a.
 */
package com.bytedance.applog;

public interface d_2 {
    void a(a_2 result);

    class a_2 {
        public final String a;

        public a_2(String id) {
            a = id;
        }
    }
}
