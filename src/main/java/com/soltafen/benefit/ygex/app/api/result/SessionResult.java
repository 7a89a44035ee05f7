package com.soltafen.benefit.ygex.app.api.result;

/**
 * Session issued by register and login.
 */
public class SessionResult {

    private String session;

    public String getSession() {
        return session;
    }

}
