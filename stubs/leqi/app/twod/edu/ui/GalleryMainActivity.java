// Stand-in for the movie gallery module: shows the tag it is opened with and lists the movie
// files in the app's Movies folder, all of them for 全部, else those whose names hold the tag.
package leqi.app.twod.edu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class GalleryMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("tags");
        StringBuilder text = new StringBuilder(tag);
        String[] names = getExternalFilesDir(Environment.DIRECTORY_MOVIES).list();
        Arrays.sort(names);
        for (String name : names) {
            if (tag.equals("全部") || name.contains(tag)) {
                text.append('\n').append(name);
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
