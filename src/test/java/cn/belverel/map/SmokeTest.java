package cn.belverel.map;

import static org.junit.Assert.*;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("cn.belverel.map", a.getPackageName());
        assertNotNull(a.getAssets().open("sample_loc.wp"));
        assertNotNull(a.getAssets().open("image/icon_toilet.png"));
    }
}
