package net.ixvelix.webdisk;

public class VersionInfo {
    /**
     * Returns null when the package is unknown or the manifest gives no specification version.
     */
    public static String getSpecVersion() {
        Package thisPackage = WebDAVNav.class.getPackage();
        return thisPackage == null ? null : thisPackage.getSpecificationVersion();
    }

    /**
     * Print the version and implementation version of the WebDAVNav library to stdout.
     * @param args Command line arguments - Ignored.
     */
    public static void printVersions(String[] args) {

        // A missing version prints as "null".
        System.out.println("Version: " + getSpecVersion());
        System.out.println("Implementation: " + getImplVersion());
    }

    // This method fetches information about the version of the library.
    // The information should be contained in the MANIFEST.MF file.
    public static String getImplVersion() {
        Package thisPackage = VersionInfo.class.getPackage();
        return thisPackage == null ? null :
                thisPackage.getImplementationVersion();
    }
}
