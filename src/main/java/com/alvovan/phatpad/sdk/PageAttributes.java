package com.alvovan.phatpad.sdk;

import android.graphics.Color;

import com.alvovan.phatpad_android.entity.CanvasEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The Class PageAttributes.
 */
public class PageAttributes {

    private static final Comparator<CanvasEntity> ENTITY_COMPARATOR = new EntityOrderComparator();

    private int color; // aarrggbb

    /**
     * Gets the color.
     *
     * @return color of the background in aarrggbb format
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color.
     *
     * @param color background color
     */
    public void setColor(int color) {
        this.color = color;
    }

    public double presentationTime;

    public String pageName;

    /**
     * Gets the presentation time.
     *
     * @return presentationTime
     */
    public double getPresentationTime() {
        return presentationTime;
    }

    /**
     * Sets the presentation time.
     *
     * @param presentationTime current time that page is being viewed
     */
    public void setPresentationTime(double presentationTime) {
        this.presentationTime = presentationTime;
    }

    /**
     * @param name name of the page
     */
    public void setPageName(String name){
        pageName = name;
    }

    /**
     * Gets the page name.
     *
     * @return page name, or null if the name is a generated UUID
     */
    public String getPageName() {
        try{
            // A name that parses as a UUID counts as generated and is hidden, even if a user typed
            // it. A null name throws inside fromString, which is caught here, so null is returned.
            UUID.fromString(pageName);
            return null;
        }catch (Exception ex){
            return pageName;
        }
    }

    /**
     * @return byte array that represents image of page
     */
    public byte[] getPageData(){
        return pageData;
    }

    /**
     * @param data byte[] of page image
     */
    public void setPageData(byte[] data){
        pageData = data;
    }

    /** Cached canvas entities of the page */
    private List<CanvasEntity> cacheEntities;

    /**
     *@return list of the cached entities
     */
    public List<CanvasEntity> getCacheEntities() {
        return cacheEntities;
    }

    /** Removes all cached entities */
    public void clearCacheEntities() {
        cacheEntities.clear();
    }

    /** Sorts the cached entities with ENTITY_COMPARATOR */
    public void sortCacheEntities(){
        Collections.sort(cacheEntities, ENTITY_COMPARATOR);
    }

    /**
     * @param entity entity to cache
     */
    public void addCacheEntities(CanvasEntity entity) {
        cacheEntities.add(entity);
    }

    public boolean isCached(){
        return (cacheEntities != null && cacheEntities.size() > 0);
    }

    /**
     * @return true if pageData is not null and has length
     */
    public boolean isNotEmpty(){
        // An empty array counts as no data, the same as null.
        return (pageData != null && pageData.length > 0);
    }

    byte[] pageData;


    /**
     * Instantiates a new page attributes object.
     *
     * @param color             background color
     * @param presentationTime  current time that page is viewed
     */
    public PageAttributes(byte[] data, int color, double presentationTime, String name) {
        this.color = color;
        this.presentationTime = presentationTime;
        this.pageName = name;
        this.pageData = data;

        // Both constructors create this list, so the cache methods use it without a null check.
        this.cacheEntities = new ArrayList<CanvasEntity>();
    }

    public PageAttributes() {
        // Defaults are no image, opaque white, 5 seconds in a presentation and a
        // random UUID name, which getPageName reports as null.
        this(null, Color.WHITE, 5, UUID.randomUUID().toString());
    }



    @Override
    public PageAttributes clone(){
        // The copy shares the page image array and starts with an empty entity cache.
        return new PageAttributes(pageData, color, presentationTime, pageName);
    }
}
