package com.sylerex.minibgl.util;

/**
 * Interface to define a clickable view. In addition to click
 * listener, the interface also detects touch.
 */
public interface BGLClickable extends BGLTouchable {
	/**
	 * Receives click events from a clickable view.
	 */
	public interface OnClickListener {
		/**
		 * Called while receive click signal.
		 * @param clickable The view receiving click signal.
		 */
		public void onClick(BGLClickable clickable);
	}
	
	/**
	 * Sets the listener notified on click.
	 */
	public void setOnClickListener(OnClickListener l);
	
	/**
	 * Set clickable on/off.
	 * @param clickable True for on. Otherwise, false.
	 */
	public void setClickable(boolean clickable);
	
	/**
	 * Check if the view is clickable.
	 */
	public boolean isClickable();
}
