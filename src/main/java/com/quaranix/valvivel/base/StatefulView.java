/*
 * Marker type letting presenters require a view that shows load states.
 */
package com.quaranix.valvivel.base;

public interface StatefulView extends StateLayoutManager.StateView {

}
