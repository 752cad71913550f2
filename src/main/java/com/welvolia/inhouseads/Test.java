/*
 * Counters that callers can bump through a static method or a lazily created shared instance; each
 * call logs and returns the new value.
 */
package com.welvolia.inhouseads;

import android.util.Log;

public class Test {
    public static int test1 = 0;
    public int test2 = 0;

    static Test s_instance;
    public static Test getInstance(){
        if(s_instance == null){
            s_instance = new Test();
        }
        return s_instance;
    }
   /**
    * Adds two per call and logs the middle value: from 0, the first call logs 1 and returns 2.
    */
   public static int test() {
        test1++;
        Log.e("Unity AmaCP", "test: in Unity " + test1);
        test1++;
        return test1;
    }
    public int test2(){
        test2++;
        Log.e("Unity AmaCP", "test: in Unity " + test2);
        test2++;
        return test2;
    }
}
