package com.zalritix.istouch.client.screenmoving.data;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One result of the catalogue search. picurl is replaced by the local copy once the poster is
 * downloaded, and showImage then holds its thumbnail.
 */
public class SearchResultInfo {
	public String seriesId = null;
	public String name = null;
	public String type = null;
	public String classType = null;
	public Date createDate = null;
	public String action = null;
	public String actionUrl = null;
	public String picurl = null;
	public String director = null;
	public String leadingrole = null;
	public String desc = null;
	public String definition = null;
	public Bitmap showImage = null;
}
