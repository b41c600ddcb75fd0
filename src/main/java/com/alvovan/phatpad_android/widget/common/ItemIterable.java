package com.alvovan.phatpad_android.widget.common;

/**
 * 
 * Class to iterate through list of items
 * 
 */
public interface ItemIterable extends Iterable {

}
