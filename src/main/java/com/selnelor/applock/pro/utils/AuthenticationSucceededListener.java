/*
 * Callback pair signalling either successful authentication or a successful forgotten-password
 * flow.
 */
package com.selnelor.applock.pro.utils;

public interface AuthenticationSucceededListener {
    void onAuthenticationSucceeded();
    void onForgotPasswordSuccess();
}
