/*
 * Carries app-wide figures as plain fields: category and hot-deal counts and the about text as
 * strings, and the two search-result limits as ints. The object can be filled through the
 * five-argument constructor or through setters, and no member checks or changes a value. The
 * shortened accessor names (getCatCount, getHDcount, getMaxTotalForSearch,
 * getItemsInPageForSearch) map one-to-one onto the long field names.
 */
package com.miverex.swaida.places.model;

public class StatsClass {
	
	private String category_count;
	private int max_total_items_for_search_results;
	private int items_in_page_for_search_results;
	private String hotDeals_count;
	private String about_app;
	
	public StatsClass(){
		
	}
	
	/**
	 * The argument order differs from the field order: about_app is third and the two int limits
	 * come last, so swapping arguments of the same type compiles without error.
	 */
	public StatsClass(String category_count, String hotDeals_count,
			String about_app, int max_total_items_for_search_results,
			int items_in_page_for_search_results){
		
		this.category_count = category_count;
		this.hotDeals_count = hotDeals_count;
		this.max_total_items_for_search_results = max_total_items_for_search_results;
		this.items_in_page_for_search_results = items_in_page_for_search_results;
		this.about_app = about_app;
	}
	
	public String getCatCount(){
		return category_count;
	}
	
	public void setCatCount(String category_count){
		this.category_count = category_count;
	}
	
	public String getHDcount(){
		return hotDeals_count;
	}
	
	public void setHDcount(String hotDeals_count){
		this.hotDeals_count = hotDeals_count;
	}
	public String getAboutApp(){
		return about_app;
	}
	
	public void setAboutApp(String about_app){
		this.about_app = about_app;
	}
	
	public int getMaxTotalForSearch(){
		return max_total_items_for_search_results ;
	}
	
	public void setMaxTotalForSearch(int max){
		this.max_total_items_for_search_results  = max;
	}
	
	public int getItemsInPageForSearch(){
		return items_in_page_for_search_results ;
	}
	
	public void setItemsInPageForSearch(int items){
		this.items_in_page_for_search_results  = items;
	}
}
