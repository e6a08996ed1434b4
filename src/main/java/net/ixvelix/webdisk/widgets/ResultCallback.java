/*
 * Single-method callback interface for handing a result object to a listener.
 */
package net.ixvelix.webdisk.widgets;

public interface ResultCallback 
{
  public void onResult(Object result, boolean a_bnNewThread);
}
