package com.calvatix.tv.plugin.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen scaling, on the 1280x720 screen of robolectric.properties: 2/3 of the 1920x1080 design. */
@RunWith(RobolectricTestRunner.class)
public class CalvatixLayoutTest {

    @Test
    public void compactScalesSizesMarginsPaddingAndTextOfATreeButKeepsMatchAndWrap() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(1920, 1080));
        parent.setPadding(30, 60, 90, 120);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 150);
        params.setMargins(3, 6, 9, 12);
        parent.addView(text, params);
        View free = new View(context);
        parent.addView(free, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CalvatixLayout.getInstance(context).compact(parent);

        assertEquals(1280, parent.getLayoutParams().width);
        assertEquals(720, parent.getLayoutParams().height);
        assertEquals(20, parent.getPaddingLeft());
        assertEquals(40, parent.getPaddingTop());
        assertEquals(60, parent.getPaddingRight());
        assertEquals(80, parent.getPaddingBottom());
        assertEquals(200, text.getLayoutParams().width);
        assertEquals(100, text.getLayoutParams().height);
        LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) text.getLayoutParams();
        assertEquals(2, margins.leftMargin);
        assertEquals(4, margins.topMargin);
        assertEquals(6, margins.rightMargin);
        assertEquals(8, margins.bottomMargin);
        assertEquals(30f, text.getTextSize(), 0.01f);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, free.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, free.getLayoutParams().height);
    }
}
