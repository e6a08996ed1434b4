/*
 * Posted by ConvertTask after the HTML file is written; it runs on mainHandler's thread and hands
 * the converter to its listener.
 */
package net.ixvelix.webdisk.utils;

class SuccessNotifier implements Runnable
{
    final ConvertTask task;

    SuccessNotifier(ConvertTask __task)
    {
        task = __task;
    }

    final public void run()
    {
        task.converter.listener.onResult(task.converter);
    }
}
