/*
 * Stand-in for Hyphenate's chat client EMClient (chat sign-up service, not served here).
 * createAccount keeps the account names in memory and refuses a name it already holds.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final Map<String, String> accounts = new HashMap<>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (accounts.containsKey(username)) {
            throw new HyphenateException("user already exist: " + username);
        }
        accounts.put(username, password);
    }
}
