/*
 * Inflates every layout listed in the generated R.layout class into a fresh FrameLayout parent, so
 * a layout that names a missing custom view class, or one that fails to inflate, fails the test
 * under that layout's field name.
 */
package com.lordalix;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every layout of the app inflates, with the custom views it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Each public field of R.layout is the resource id of one layout, read with getInt(null)
        // because the fields are static.
        for (Field f : R.layout.class.getFields()) {
            assertNotNull(f.getName(), inflater.inflate(f.getInt(null),
                    new FrameLayout(RuntimeEnvironment.getApplication()), true));
        }
    }
}
