/*
 * Contract for objects whose pending network access can be stopped.
 */
package com.calvatix.tv.plugin.util;

public interface INetBase {

	public void stopNetAccess();
	
}
