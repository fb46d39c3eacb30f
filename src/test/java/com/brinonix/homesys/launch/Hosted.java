package com.brinonix.homesys.launch;

import org.junit.After;

/**
 * Base of the Robolectric test classes: after each test the app ends as its process would
 * ({@link Host#endApp()}), so nothing of it reaches the next test.
 */
public abstract class Hosted {

    @After
    public void endApp() {
        Host.endApp();
    }
}
