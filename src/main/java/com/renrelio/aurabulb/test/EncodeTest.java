/*
 * Android test case holding a log tag and one test method with an empty body.
 */
package com.renrelio.aurabulb.test;

import android.test.AndroidTestCase;

public class EncodeTest extends AndroidTestCase {

    public static final String TAG = "octopus.EncodeTest";

    public void testDao(){
    }
}
