/*
 * Shared string constants: an empty value and the add-user endpoint.
 */
package com.welravio.util;

public class ChatConstants {
    public static final String EMPTY_VALUE = "", ADD_USER_URL = "http://www.appserver.example/app3/chat/addUser";
}
