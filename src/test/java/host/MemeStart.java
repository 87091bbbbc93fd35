package host;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obletix.memegen6source.MainActivity;
import com.obletix.memegen6source.R;
import com.obletix.memegen6source.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The meme app's start command (see README): runs its launcher activity under Robolectric as
 * Android would, follows each activity it starts past the splash animation and the loader thread,
 * and prints and draws the main screen. Not part of the test run (its name ends in Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class MemeStart {

    /** What a user of the meme app has granted it. */
    public static final String[] GRANTED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        Host.prepare(GRANTED);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        Activity shown = null;
        long end = System.currentTimeMillis() + 60000;
        while (!(task.top() instanceof MainActivity) && System.currentTimeMillis() < end) {
            task.until(MainActivity.class, 500);
            if (task.top() != shown) {
                shown = task.top();
                System.out.println("started " + shown.getClass().getName());
            }
        }
        if (!(task.top() instanceof MainActivity)) {
            throw new AssertionError("the start did not reach the main screen but " + task.top());
        }
        MainActivity main = (MainActivity) task.top();
        Host.idleFor(2000);
        print(main);
        File png = Host.screenshot(main, new File("target/memegen-start.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(MainActivity main) {
        System.out.println("screen: " + main.getClass().getName() + " (" + main.getTitle() + ")");
        TextView category = main.getSupportActionBar().getCustomView()
                .findViewById(R.id.spinner_list_item_selected_header);
        System.out.println("category: " + category.getText());
        ListView list = main.findViewById(R.id.mainContainer).findViewById(android.R.id.list);
        System.out.println("memes listed: " + (list == null ? "[]" : rows(list)));
    }

    /** Every row of the list as its adapter shows it: the texts of each row joined. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            Screens.texts(row, texts);
            if (!texts.isEmpty()) {
                rows.add(String.join(" ", texts));
            }
        }
        return rows;
    }
}
