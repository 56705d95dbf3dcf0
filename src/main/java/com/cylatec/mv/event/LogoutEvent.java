package com.cylatec.mv.event;

/**
 * The server said the login has expired.
 */
public class LogoutEvent {
}
