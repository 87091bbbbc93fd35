/*
 * Leads the user through naming a sound and saving it to the app's external directory.
 * showRenameDialog derives a default name and opens the name dialog, whose OK button runs
 * saveFromInput to check for an existing file with that name. On API 29 and later a duplicate gets
 * a numbered unique name, while older versions ask whether to overwrite. Names with forbidden
 * characters bring up a warning that reopens the name dialog, and accepted names are written
 * through FileIntents with the caller's callback.
 */
package ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obletix.memesoundboard.R;

import app.sounds.FileIntents;
import app.sounds.Sound;

import app.sound.StringUtils;
import app.sound.ViewUtils;

import java.io.File;

import u7.AppDirectories;

public class SaveSoundDialog
{
    private final Activity       activity;
    private final Sound          sound;
    private final FileIntents.Callback   callback;

    public SaveSoundDialog(final Activity activity, final Sound sound, final FileIntents.Callback callback)
    {
        this.activity = activity;
        this.sound = sound;
        this.callback = callback;
    }

    private void saveFromInput(final EditText editText)
    {
        final String name = StringUtils.replaceNewlines(editText.getText().toString());

        // The duplicate check runs before the forbidden-character check and creates the directory
        // if it is missing.
        boolean isDuplicate = isDuplicate(name);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            if(isDuplicate) {
                saveSound(findUniqueName(name));
            } else
                saveSound(name);
        } else {
            if(isDuplicate)
                confirmOverwrite(name);
            else
                saveSound(name);
        }

        // The keyboard is hidden on every path, after any follow-up dialog has been shown.
        ViewUtils.hideKeyboard(this.activity, editText);
    }

    private void saveSound(String name) {
        // A name with a forbidden character is not written; the warning lists the characters and
        // then reopens the name dialog with the same name.
        if(StringUtils.indexOfForbiddenChar(name)>-1) {
            showStorageWarning(name);
        } else {
            writeSound(name);
        }
    }

    private void writeSound(String name) {
        // Adds the same normalised extension that isDuplicate checks, so the two agree on the file
        // name.
        String fname = appendExtension(name);
        FileIntents.saveSoundFile(activity, sound, fname, callback);
    }

    /**
     * Reports whether name plus extension already exists in the external directory, creating that
     * directory first.
     */
    private boolean isDuplicate(String name) {
        boolean res = false;
        String path = AppDirectories.getExternalDirPath(activity);
        new File(path).mkdirs();
        String fname = appendExtension(name);
        File f = new File(path, fname);
        if(f.exists()) {
            res = true;
        }
        return res;
    }

    /**
     * Yes writes under the same name, No reopens the name dialog with it for editing, and Cancel
     * closes without saving.
     */
    private void confirmOverwrite(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.main_confirm_overwrite));
        builder.setMessage(this.activity.getString(R.string.main_confirm_overwrite_1)+name+this.activity.getString(R.string.main_confirm_overwrite_2));

        final AlertDialog dialog = builder.create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                writeSound(name);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                        /*
                        do nothing
                        */

            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showNameDialog(name);
            }
        });

        dialog.show();
    }

    private void showStorageWarning(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        String info = this.activity.getString(R.string.main_name_bad_chars);
        // The message is a prefix string followed by each forbidden character, separated by
        // spaces.
        for(int i=0; i<StringUtils.forbiddenChars.length; i++) {
            info+=" "+StringUtils.forbiddenChars[i];
        }
        builder.setMessage(info);

        final AlertDialog dialog = builder.create();

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showNameDialog(name);
            }
        });

        dialog.show();
    }

    /**
     * A plain name tries "(1)", "(2)" and so on, so "Boom" becomes "Boom(1)" if that is free. If
     * the name already ends in a parenthesised number, counting starts one past it and the number
     * is replaced, so "Boom(1)" becomes "Boom(2)". The timestamp name is the fallback on any
     * exception.
     */
    private String findUniqueName(String name) {
        String res = name + "_"+ StringUtils.getTimestampYmdHms();
        try {
            int bindex = name.indexOf("(");
            int eindex = name.indexOf(")");
            int nextNumber = 1;
            String base = name;
            // The suffix counts only when ')' ends the name and '(' sits at index 2 or later, so
            // "Boom(1)" qualifies but "A(1)" does not.
            if(eindex>2 && bindex>1 && bindex<eindex && eindex==name.length()-1) {
                String numStr = name.substring(bindex+1,eindex);
                try {
                    nextNumber = 1+Integer.parseInt(numStr);
                    base = name.substring(0,bindex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Candidates run up to 998; if every one is taken, the last candidate tried is
            // returned rather than the timestamp name.
            for(int i=nextNumber; i<999; i++) {
                String c = base+"("+i+")";
                res = c;
                if(!this.isDuplicate(c)) {
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            res = name+"_"+ StringUtils.getTimestampYmdHms();
        }
        return res;
    }

    private String appendExtension(String name) {
        String ret = name;
        String ext = sound.getExtension();
        // An empty extension leaves the name unchanged; otherwise the extension is lower-cased and
        // ".mpeg" becomes ".mp3", so a ".MPEG" sound saves with ".mp3".
        if(ext.length()>0) {
            ext = ext.toLowerCase();
            if(ext.equals(".mpeg"))
                ext = ".mp3";
            ret += ext;
        }
        return ret;
    }

    private void showNameDialog(String defName)
    {
        final AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
        dialog.setTitle(activity.getString(R.string.saveToDevice));
        dialog.setMessage(activity.getString(R.string.savefile_enter_or_cancel));
        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.dlg_save_name,null);
        final EditText input = (EditText)customView.findViewById(R.id.edit_filename);

        // A null default fills the field with a date-stamped name with forbidden characters
        // stripped; otherwise the given name is shown for editing.
        if(defName==null)
            input.setText(StringUtils.stripForbiddenChars("MemeSound "+ StringUtils.getDateTimeDmy()));
        else
            input.setText(defName);
            
        dialog.setView(customView);

        // OK passes the field to saveFromInput, which may open further dialogs; Cancel only hides
        // the keyboard.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveFromInput(input);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ViewUtils.hideKeyboard(activity, input);
            }
        });

        dialog.show();
    }


    public void showRenameDialog()
    {
        String defName = StringUtils.removeExtension(sound.getFileName());
        // For built-in sounds everything up to the first underscore is dropped and the other
        // underscores become spaces, so "12_big_boom" becomes "big boom"; a name without an
        // underscore stays whole.
        if(!sound.isCustom()) {
            defName = defName.substring(defName.indexOf('_')+1).replace('_',' ');
        }
        showNameDialog(defName);
    }
}
