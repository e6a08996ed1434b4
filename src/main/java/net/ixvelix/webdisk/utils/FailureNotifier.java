/*
 * Posted by ConvertTask when a conversion fails; it runs on mainHandler's thread and hands the
 * converter to its listener.
 */
package net.ixvelix.webdisk.utils;

class FailureNotifier implements Runnable
{
    final ConvertTask task;

    FailureNotifier(ConvertTask __task)
    {
        task = __task;
    }

    final public void run()
    {
        task.converter.listener.onResult(task.converter);
    }
}
