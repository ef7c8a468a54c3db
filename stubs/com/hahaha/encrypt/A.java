// Stand-in for the string protection that hides the ad unit id: no decoder, it hands back what it
// is given.
package com.hahaha.encrypt;

public class A {
    public static String LL(String s) {
        return s;
    }
}
