package com.alvovan.phatpad_android.widget.common.list;

/**
 * 
 * Class to handle item removal
 * 
 */
public interface OnItemRemovedListener {

}
