package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stand-in for a phone without Google Play services: Phone's steps, with the real library's answer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneWithoutPlayServices {

    @Test
    public void run() throws Exception {
        new Phone().run();
    }
}
