// Stand-in for Facebook's access token (sign-in service, not rebuilt): holds the token text.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
