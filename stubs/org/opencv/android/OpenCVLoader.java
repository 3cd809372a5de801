// Stand-in for OpenCV's Android loader, which can't run on the JVM: loads Debian's
// libopencv_java from java.library.path.
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV library and says whether it loaded. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
