/*
 * Stand-in for the Brightcove Media API's delivery type enum (com.brightcove.mobile.mediaapi.model.enums), which is
 * not served. Only the value the app asks for is here: HTTP, video files fetched over plain HTTP.
 */
package com.brightcove.mobile.mediaapi.model.enums;

public enum MediaDeliveryTypeEnum {
	HTTP
}
