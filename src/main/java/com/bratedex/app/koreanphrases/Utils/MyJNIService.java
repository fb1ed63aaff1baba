/*
 * Exposes three static native methods from the kophrase library, loaded when the class
 * initializes. If loading fails, a message is printed and the first native call throws
 * UnsatisfiedLinkError.
 */
package com.bratedex.app.koreanphrases.Utils;

public class MyJNIService {

    static {
        try {
            System.loadLibrary("kophrase");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("The cppLib don't load correctly");
        }
    }

    private final static MyJNIService instance;

    static {
        instance = new MyJNIService();
    }

    private MyJNIService() {
    }

    /**
     * Returns the single instance; all the native methods are static, so it serves only as a
     * handle.
     */
    public static MyJNIService getInstance() {
        return instance;
    }

    public native static byte[] PlayBuffer(byte[] str);

    public native static byte[] run1(byte[] str);

    public native static byte[] run2(byte[] str);

}
