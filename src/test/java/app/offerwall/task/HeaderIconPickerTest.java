package app.offerwall.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class HeaderIconPickerTest {

    @Test
    public void picksFourDifferentHeaderDrawablesByName() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> icons = HeaderIconPicker.pickHeaderIcons(context);
        assertEquals(4, new HashSet<>(icons).size());
        for (int id : icons) {
            assertTrue(context.getResources().getResourceEntryName(id).startsWith("header_"));
        }
    }
}
