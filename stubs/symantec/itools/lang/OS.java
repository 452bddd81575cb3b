/*
 * Stand-in for symantec.itools.lang.OS (Symantec Visual Cafe): tells
 * which operating system the program runs on.
 */
package symantec.itools.lang;

public class OS {

    /* true when os.name starts with "Windows" */
    public static boolean isWindows() {
        String name = System.getProperty("os.name");
        return name != null && name.startsWith("Windows");
    }
}
