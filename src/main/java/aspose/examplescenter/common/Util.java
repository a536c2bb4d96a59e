package aspose.examplescenter.common;

import java.io.File;

public class Util {

    /**
     * The folder that holds the running jar, or the classes folder that the code runs from.
     */
    public static String getPathOfRunningJar() throws Exception {
        File location = new File(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return location.getParent();
    }

    public static void checkAndCreateFolder(String path) {
        new File(path).mkdirs();
    }

    public static void deleteFolderRecursive(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderRecursive(child);
            }
        }
        folder.delete();
    }
}
