package com.alvovan.phatpad_android.widget.common.list.item;

/**
 * Abstract representation of a list item holder
 * 
 */
public interface ItemHolder {}
