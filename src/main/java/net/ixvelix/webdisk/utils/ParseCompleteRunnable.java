/*
 * Runnable that reports a finished parse by calling the load task's parser listener with that
 * parser.
 */
package net.ixvelix.webdisk.utils;

class ParseCompleteRunnable implements Runnable {
	final EpubLoadTask loader;
	ParseCompleteRunnable(EpubLoadTask loader){
		this.loader = loader;
	}
	
	@Override
	public void run()
	{
		loader.parser.listener.onParseComplete(loader.parser);
	}
}
