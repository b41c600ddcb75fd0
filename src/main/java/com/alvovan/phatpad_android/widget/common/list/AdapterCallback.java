package com.alvovan.phatpad_android.widget.common.list;

/**
 * Adapter call back for removal items
 * 
 */
final class AdapterCallback implements OnItemRemovedListener {

  /**
   * Holds the adapter that created it; the interface declares no methods.
   */
  final ItemAdapter adapter;

  AdapterCallback(ItemAdapter adapter) {
    this.adapter = adapter;
  }
}
