/*
 * Holds the RSS and media element names for an item, its title, link, thumbnail, rating, credit
 * and creator as static string fields.
 */
package com.dalvetec.infinitestudio.image.search.deviantart;

public class RssTags {

	public static String ITEM = "item";
	public static String TITLE = "title";
	public static String LINK = "link";
	public static String GUID = "guid";
	public static String THUMBNAIL = "thumbnail";
	public static String URL = "url";
	public static String CONTENT = "content";
	public static String RATING = "rating";
	public static String CREDIT = "credit";
	public static String CREATOR = "creator";
	
}
