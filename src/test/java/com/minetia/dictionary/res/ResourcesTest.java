/*
 * Checks with Robolectric that the app's compiled layouts inflate and that ids from the
 * com.belvirel.core.api R class resolve to the app's own resources. The first test reads
 * R.layout's fields by reflection, skips library-named layouts, inflates each remaining one inside
 * the started activity and gathers failures for a single assertion. The second test reads colors
 * and entry names through both R classes. tearDown resets AppRun after each test.
 */
package com.minetia.dictionary.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.minetia.dictionary.AppRun;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The resources that aapt compiled: every app layout inflates, and the ids the code spells as numbers stay. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @After
    public void tearDown() {
        AppRun.reset();
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        // Inflated in the app's own activity, as the screens inflate them.
        Context context = AppRun.start();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // Layouts with these name prefixes are skipped, so only the app's own are counted and
            // inflated.
            if (name.startsWith("abc_") || name.startsWith("design_") || name.startsWith("notification_")
                    || name.startsWith("mtrl_") || name.startsWith("select_dialog_") || name.startsWith("support_")
                    || name.startsWith("common_") || name.startsWith("browser_actions_") || name.startsWith("custom_dialog")) {
                continue;
            }
            count++;
            try {
                // getInt(null) reads the static id; the fresh FrameLayout gives each layout a
                // parent for its layout params.
                LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                // Failures are collected rather than thrown so one run names every broken layout;
                // only RuntimeException is caught.
                failed.add(name + ": " + e);
            }
        }
        // Stops the test passing with an empty failure list when too few layouts were inflated.
        assertTrue(count > 140);
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void handWrittenBelvirelIdsPointAtTheAppsResources() {
        Context context = AppRun.app();
        // Both ids must yield the same color, so the library id points at the app's resource.
        assertEquals(context.getResources().getColor(R.color.white),
                context.getResources().getColor(com.belvirel.core.api.R.color.white));
        assertEquals(context.getResources().getColor(R.color.blue),
                context.getResources().getColor(com.belvirel.core.api.R.color.blue));
        // Entry names confirm the library ids resolve to resources of the same name.
        assertEquals("activity_vertical_margin", context.getResources()
                .getResourceEntryName(com.belvirel.core.api.R.dimen.activity_vertical_margin));
        assertEquals("belvirel_watermark", context.getResources()
                .getResourceEntryName(com.belvirel.core.api.R.drawable.belvirel_watermark));
    }
}
