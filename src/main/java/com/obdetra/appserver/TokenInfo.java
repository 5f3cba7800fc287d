package com.obdetra.appserver;

/**
 * Named by the game's activity and the listeners beside it; no member of it is used.
 */
public class TokenInfo {
}
