/*
 * Holds a drawer entry's label and optional icon resource, and maps fixed menu positions 0 to 13
 * to their drawer icons. getDrawableId returns null for any other position, and MgDrawerAdapter
 * hides the icon view for items whose drawableId is null.
 */
package com.obletix.memegen6source;

public class MgDrawerItem {

	public String name = null;
	/**
	 * A null value means the row shows no icon.
	 */
	public Integer drawableId = null;
    

	public MgDrawerItem(String name, Integer drawableId) {
		this.name = name;
		this.drawableId = drawableId;
	}
	
	public static final Integer getDrawableId(int position) {
		Integer returnId = null;
		
		switch (position) {
			case 0: 
				returnId = R.drawable.drawer_all;	
				break;
			case 1: 
				returnId = R.drawable.drawer_new;	
				break;
			case 2: 
				returnId = R.drawable.drawer_popular;	
				break;
			case 3: 
				returnId = R.drawable.drawer_favorite;	
				break;
			case 4: 
				returnId = R.drawable.drawer_saved;	
				break;
			case 5: 
				returnId = R.drawable.drawer_custom;	
				break;
			case 6: 
				returnId = R.drawable.drawer_video_gif;	
				break;
			case 7: 
				returnId = R.drawable.drawer_random;	
				break;				
			case 8: 
				returnId = R.drawable.drawer_settings;	
				break;
			case 9: 
				returnId = R.drawable.drawer_follow_us;	
				break;				
			case 10: 
				returnId = R.drawable.drawer_email;	
				break;
			case 11: 
				returnId = R.drawable.drawer_rateapp;	
				break;
			case 12: 
				returnId = R.drawable.drawer_more_apps;	
				break;				
			case 13: 
				returnId = R.drawable.drawer_about;	
				break;
		}	
		return returnId;
	}
}
