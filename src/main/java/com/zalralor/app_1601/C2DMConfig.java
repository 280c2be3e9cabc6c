/*
 * Constants for push messaging: the sender passed to the receiver's base constructor, an account
 * type, and the intent extra keys read from incoming messages.
 */
package com.zalralor.app_1601;

public class C2DMConfig {
    
    public static final String C2DM_QUEUE_ID = "queue_id";
    public static final String C2DM_SENDER = "push.sender@mail.example";
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String C2DM_ACCOUNT_EXTRA = "account_name";
    public static final String C2DM_ACTION_EXTRA = "action";    
    public static final String C2DM_MESSAGE_EXTRA = "message";
    public static final String C2DM_TITLE_EXTRA = "title";    
}
