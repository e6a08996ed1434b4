package net.ixvelix.webdisk.utils;

public interface ConvertCallback
{
    void onConverted(OdtConverter converter);
}
