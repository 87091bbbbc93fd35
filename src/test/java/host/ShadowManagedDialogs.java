package host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Test code only, the host's part: an activity's managed dialog (showDialog) is made as Android
 * makes it, through onCreateDialog(id, args), once per id. Robolectric's own activity shadow asks
 * only the old onCreateDialog(id), so a dialog made in the other form never showed.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @RealObject
    private Activity activity;
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            try {
                Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
                create.setAccessible(true);
                dialog = (Dialog) create.invoke(activity, id, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        dialog.show();
        return true;
    }
}
