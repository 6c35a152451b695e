// Stand-in for an obfuscated HTTP helper the messaging SDK bundles: x.a wraps an OkHttp request builder and
// b(name, value) sets a header.
package com.lsdka.lsdka;

import okhttp3.Request;

public class x {

    public static class a {
        private final Request.Builder builder;

        public a(Request.Builder builder) {
            this.builder = builder;
        }

        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }
    }
}
