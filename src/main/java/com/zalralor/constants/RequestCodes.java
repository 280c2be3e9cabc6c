package com.zalralor.constants;

/**
 * Any request code for use with start activity
 *
 */
public interface RequestCodes {
    /**
     * The values must stay distinct so that result handling can tell the requests apart. They
     * currently occupy 200 to 208 with no gaps.
     */
    int CHECKIN = 208;
    int COMMENT = 207;
    int FB_SHARE = 200;
    int EMAIL = 202;
    int EMAIL_THEN_SHARE = 204;
    int RENREN_SHARE = 206;
    int SHARE = 203;
    int TWITTER_SHARE = 201;
    int WEIBO_SHARE = 205;
}
