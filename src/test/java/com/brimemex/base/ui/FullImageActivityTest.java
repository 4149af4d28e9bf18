/*
 * Opens the picture viewer on the second of three addresses and checks that its counter reads
 * position over total, follows a swipe to the next picture, and that the back image finishes the
 * screen.
 */
package com.brimemex.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brimemex.base.R;
import com.brimemex.base.widget.TortaTixPhotoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullImageActivityTest {

    @Test
    public void showsCounterFollowsSwipeAndBackCloses() {
        String base = "http://images.example/full/";
        FullImageActivity activity = Robolectric.buildActivity(FullImageActivity.class,
                FullImageActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), base + "2.png",
                        new ArrayList<String>(Arrays.asList(base + "1.png", base + "2.png", base + "3.png"))))
                .setup().get();
        // Runs posted main-thread work so the pager and counter are set up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = (TextView) activity.findViewById(R.id.full_image_count_text);
        // Starting at 2.png, index 1 of the list, shows 1 + 1 = 2 of 3.
        assertEquals("2/3", count.getText().toString());

        // swipe to the left: the next picture
        TortaTixPhotoViewPager pager = (TortaTixPhotoViewPager) activity.findViewById(R.id.full_image_view_pager);
        assertTrue(pager.beginFakeDrag());
        // Dragging 70% of the width towards the left, with no fling, ends on the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        // Zero-based item 2 is the third picture, so the counter reads 3/3.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", count.getText().toString());

        activity.findViewById(R.id.full_image_back_img).performClick();
        assertTrue(activity.isFinishing());
    }
}
