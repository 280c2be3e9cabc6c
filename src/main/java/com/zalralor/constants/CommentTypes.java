/*
 * Ten lowercase string keys, one per content kind; as interface fields they are public, static and
 * final.
 */
package com.zalralor.constants;

public interface CommentTypes {
	
	String FAN_WALL = "fanwall";    
	String ITEM = "item";    
	String LOCATION = "locations";    
	String MENUS = "menus";    
	String MUSIC = "music";    
	String PHOTOS = "photos";    
	String ROSTER = "roster";    
	String SHOW = "show";    
	String USTREAM = "ustream";    
	String VIDEO = "video";
}
