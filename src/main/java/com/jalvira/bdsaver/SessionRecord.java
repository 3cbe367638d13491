package com.jalvira.bdsaver;

import java.io.Serializable;

/**
 * The saved login form, written by MainActivity after a connect starts and read back in onCreate
 * to refill it. Also reused to hold only the background image path (in name).
 */
class SessionRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String password;
    private String sessionToken;
    private int screenState;
    private int stateCode;
    private boolean sharedFlag;
    private int mode;
    private String tweak;

    String getName() { return name; }
    void setName(String name) { this.name = name; }

    String getPassword() { return password; }
    void setPassword(String password) { this.password = password; }

    String getSessionToken() { return sessionToken; }
    void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    int getScreenState() { return screenState; }
    void setScreenState(int screenState) { this.screenState = screenState; }

    int getStateCode() { return stateCode; }
    void setStateCode(int stateCode) { this.stateCode = stateCode; }

    boolean getSharedFlag() { return sharedFlag; }
    void setSharedFlag(boolean sharedFlag) { this.sharedFlag = sharedFlag; }

    int getMode() { return mode; }
    void setMode(int mode) { this.mode = mode; }

    String getTweak() { return tweak; }
    void setTweak(String tweak) { this.tweak = tweak; }
}
