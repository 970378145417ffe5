/*
 * Stand-in for the app's native library (JNIClass backed by a .so that is not in the first
 * commit). getString(name) returns the JVM system property "jni." + name, e.g. -Djni.key=...
 * for the JWT key; the tests and the start command set -Djni.key, and the stand-in server reads
 * the same property. Nothing of the native library is decoded or copied here.
 */
package com.welveza.skill.snd.Common;

public class JNIClass {

    public static String getString(String name) {
        return System.getProperty("jni." + name);
    }
}
