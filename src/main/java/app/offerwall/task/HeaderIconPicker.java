/*
 * Picks four different avatar drawables at random from a fixed list of ten resource names and
 * resolves each name to a drawable id in the app's own package.
 */
package app.offerwall.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 用户头像
 */
public class HeaderIconPicker {
    public static List<String> headerNames = Arrays.asList(
            "header_01",
            "header_02",
            "header_03",
            "header_04",
            "header_05",
            "header_06",
            "header_07",
            "header_08",
            "header_09",
            "header_10"
    );

    public static List<Integer> pickHeaderIcons(Context context) {
        List<String> names = new ArrayList<>();
        names.addAll(headerNames);

        List<Integer> icons = new ArrayList<>();
        // Each pick removes its name from the working copy, so the four ids differ and the ten
        // names never run out; getIdentifier returns 0 for a name with no matching drawable.
        for (int i = 0; i < 4; i++) {
            int index = names.size() > 0 ? new Random().nextInt(names.size()) : 0;
            String name = names.get(index);
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            icons.add(id);

            names.remove(index);
        }
        return icons;
    }
}
