/*
 * Dialog fragment listing the actions for one sound: share, save, set as ringtone, notification or
 * alarm, add or remove as favorite, remove a custom sound, and edit. It is built through
 * newInstance, which stores the listener, the custom and favorite flags and a vertical offset.
 * onCreateView wires each option row so that a tap reports one Option to the listener and then
 * dismisses the sheet. The two flags pick which of the favorite rows and whether the remove row
 * appear. onResume stretches the dialog window across the bottom of the screen and lifts it by the
 * offset.
 */
package soundlist;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.obletix.memesoundboard.R;

public class SoundOptionsSheet extends DialogFragment {
    /**
     * These are set only by newInstance, not stored in arguments, so a copy re-created through the
     * no-arg constructor starts with these defaults and a null listener.
     */
    private boolean isCustom = false;
    private boolean isFavorite = false;
    private Listener listener;
    /**
     * Inflated once and then reused on later onCreateView calls, which wire its listeners and
     * visibilities again.
     */
    private View view;
    /**
     * Pixels applied to the window's y attribute in onResume; zero or a negative value leaves the
     * position alone.
     */
    private int yOffset = 0;

    /**
     * Receives exactly one Option per accepted tap, just before the sheet dismisses itself.
     */
    public interface Listener {
        void onOptionSelected(Option type);
    }

    public enum Option {
        SHARE,
        SET_RINGTONE,
        SET_NOTIFICATION,
        SAVE,
        SET_ALARM,
        ADD_FAVORITE,
        REMOVE_FAVORITE,
        REMOVE_CUSTOM,
        EDIT
    }

    /**
     * Only this factory fills the fields; the public no-arg constructor leaves the defaults and no
     * listener.
     */
    public static SoundOptionsSheet newInstance(SoundOptionsSheet.Listener listener, boolean isCustom, boolean isFavorite, int yOffset) {
        SoundOptionsSheet fragment = new SoundOptionsSheet();
        fragment.listener = listener;
        fragment.isCustom = isCustom;
        fragment.isFavorite = isFavorite;
        fragment.yOffset = yOffset;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("BottomSheetMain", "onCreateView");
        if (view == null) {
            view = inflater.inflate(R.layout.layout_settings_menu, container, false);
        }
        // Captured so the anonymous click listeners can dismiss the sheet, since this inside them
        // refers to the listener object.
        SoundOptionsSheet sheet = this;

        // Each handler below checks for a listener first; when there is none, a tap neither
        // reports an option nor dismisses the sheet.
        view.findViewById(R.id.option_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.SHARE);
                    sheet.dismiss();
                }
            }
        });

        view.findViewById(R.id.option_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.SAVE);
                    sheet.dismiss();
                }
            }
        });

        view.findViewById(R.id.option_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.SET_RINGTONE);
                    sheet.dismiss();
                }
            }
        });

        view.findViewById(R.id.option_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.SET_NOTIFICATION);
                    sheet.dismiss();
                }
            }
        });

        view.findViewById(R.id.option_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.SET_ALARM);
                    sheet.dismiss();
                }
            }
        });
        // Only one favorite row is shown, and only that row gets a handler: REMOVE_FAVORITE when
        // the sound is a favorite, ADD_FAVORITE otherwise.
        if (isFavorite) {
            view.findViewById(R.id.option_remove_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(SoundOptionsSheet.Option.REMOVE_FAVORITE);
                        sheet.dismiss();
                    }
                }
            });
            view.findViewById(R.id.option_add_favorite).setVisibility(View.GONE);
            view.findViewById(R.id.option_remove_favorite).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.option_add_favorite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(SoundOptionsSheet.Option.ADD_FAVORITE);
                        sheet.dismiss();
                    }
                }
            });
            view.findViewById(R.id.option_add_favorite).setVisibility(View.VISIBLE);
            view.findViewById(R.id.option_remove_favorite).setVisibility(View.GONE);
        }
        // The option_remove_edit row reports REMOVE_CUSTOM and is shown only for custom sounds.
        if (isCustom) {
            view.findViewById(R.id.option_remove_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(SoundOptionsSheet.Option.REMOVE_CUSTOM);
                        sheet.dismiss();
                    }
                }
            });
            view.findViewById(R.id.option_remove_edit).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.option_remove_edit).setVisibility(View.GONE);
        }
        // Edit is wired whatever the flags are, so it is offered for custom and built-in sounds
        // alike.
        view.findViewById(R.id.option_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(SoundOptionsSheet.Option.EDIT);
                    sheet.dismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MATCH_PARENT width and WRAP_CONTENT height, pinned by Gravity.BOTTOM; reapplied on every
        // resume.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // With bottom gravity, a positive y lifts the window above the bottom edge; for example, a
        // yOffset of 120 leaves the sheet 120 px higher.
        if (yOffset > 0) {
            // The attributes are read, changed and written back, because changing the copy alone
            // does not update the window.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = yOffset;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
