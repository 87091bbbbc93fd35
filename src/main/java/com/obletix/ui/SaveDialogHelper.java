/*
 * Guides saving a sound clip to the saved-sounds folder under a user-chosen name. A suggested name
 * goes into an edit dialog. The entered name is checked for an existing file, then for reserved
 * characters, before doSave hands the clip to SoundClipSharer with the caller's listener. On
 * Android Q and newer a clashing name is renumbered automatically. Older versions ask whether to
 * overwrite. The overwrite, "no" and reserved-character dialogs can reopen the name dialog, so the
 * flow loops until a save happens or the user cancels.
 */
package com.obletix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obletix.data.SoundClip;
import com.obletix.data.SoundClipSharer;
import com.obletix.data.WorkPaths;
import com.obletix.help.TextHelper;
import com.obletix.help.GraficniHelper;
import com.obletix.memesoundboard.R;

import java.io.File;

public class SaveDialogHelper {
    private final Activity activity;
    private final SoundClip soundClip;
    private final SoundClipSharer.SaveOperationListener saveOperationListener;

    public SaveDialogHelper(Activity activity, SoundClip soundClip, SoundClipSharer.SaveOperationListener saveOperationListener) {
        this.activity = activity;
        this.soundClip = soundClip;
        this.saveOperationListener = saveOperationListener;
    }


    /**
     * For built-in clips, the text up to the first underscore is dropped and the remaining
     * underscores become spaces. If removeExtension yields "012_funny_cat", the suggestion becomes
     * "funny cat". With no underscore, indexOf returns -1 and substring(0) keeps the whole name.
     */
    public void showSaveDialog() {
        String nameToSave = TextHelper.removeExtension(soundClip.getFileName());
        if (!soundClip.isCustom()) {
            nameToSave = nameToSave.substring(nameToSave.indexOf(char_underscore) + 1);
            nameToSave = nameToSave.replace(char_underscore, char_space);
        }

        saveToStorageDialog(nameToSave);
    }

    private void saveToStorageDialog(String nameToSave) {
        AlertDialog saveAlertDialog = new AlertDialog.Builder(activity).create();

        saveAlertDialog.setTitle(activity.getString(R.string.soundName));
        saveAlertDialog.setMessage(activity.getString(R.string.enterNameToSave));
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_save, null);
        final EditText editInput = (EditText) view.findViewById(R.id.editInput);
        // A null name gets a timestamped default with reserved filename characters already
        // stripped.
        if (nameToSave == null) {
            String defaultName = "MemeSound " + TextHelper.makeTimeStamp();
            defaultName = TextHelper.removeReservedFilenameChars(defaultName);
            editInput.setText(defaultName);
        } else {
            editInput.setText(nameToSave);
        }
        saveAlertDialog.setView(view);

        saveAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkFileExists(editInput);
            }
        });
        saveAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GraficniHelper.closeSoftInput(activity, editInput);
            }
        });


        saveAlertDialog.show();
    }

    /**
     * Newlines are replaced first, so a pasted multi-line name becomes one line before the
     * existence and reserved-character checks.
     */
    private void checkFileExists(EditText editInput) {
        String nameToSave = editInput.getText().toString();
        nameToSave = TextHelper.replaceNewLineWithSpace(nameToSave);

        boolean fileExists = doesFileExist(nameToSave);

        // From Android Q, a clash is renumbered without asking. Below Q, the user chooses between
        // overwriting and picking another name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (fileExists) {
                String safeFileName =  fixFilenameWithNumber(nameToSave);

                checkReservedChars(safeFileName);
            }
            else {
                checkReservedChars(nameToSave);
            }
        }
        else {
            if (fileExists) {
                fileNameConfliktDialog(nameToSave);
            } else {
                checkReservedChars(nameToSave);
            }
        }

        GraficniHelper.closeSoftInput(activity, editInput);
    }

    /**
     * Returns the first free "base(n)" name. A name already ending in a numeric "(n)" continues
     * from n+1: "Cat(3)" yields leftPar 3 and rightPar 5, which is the last index, so i becomes 4
     * and the base is "Cat", and "Cat(4)" is tried first. "Cat" starts at "Cat(1)". A non-numeric
     * "Cat(ab)" keeps i = 1 and the full base, giving "Cat(ab)(1)".
     */
    private String fixFilenameWithNumber(final String safeFileName){

        String newFileName = safeFileName + "_" + TextHelper.makeSortableTimeStamp();
        try {
            int leftPar = safeFileName.indexOf("(");
            int rightPar = safeFileName.indexOf(")");

            int i = 1;
            String baseName = safeFileName;
            if (rightPar > 2 && leftPar > 1 && leftPar < rightPar && rightPar == safeFileName.length() - 1) {

                String numText = safeFileName.substring(leftPar + 1, rightPar);
                try {
                    i = Integer.parseInt(numText);
                    i++;
                    baseName = safeFileName.substring(0, leftPar);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            boolean fileExists = false;
            // Candidates run up to 998. If an exception escapes, a timestamp suffix is used
            // instead of a number.
            for(; i < 999; i++){
                newFileName = baseName + "(" + i + ")";
                fileExists = doesFileExist(newFileName);
                if (!fileExists) {
                    break;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            newFileName =  safeFileName + "_" + TextHelper.makeSortableTimeStamp();
        }

        return newFileName;
    }

    /**
     * A negative index from findReservedFilenameChars means the name has no reserved characters
     * and can be saved directly.
     */
    private void checkReservedChars(String nameToSave){
        if (TextHelper.findReservedFilenameChars(nameToSave) > -1) {
            filenameHasReservedCharsDialog(nameToSave);
        } else {
            doSave(nameToSave);
        }

    }

    /**
     * The saved-sounds folder is created as a side effect, so later existence checks and the save
     * itself have a directory to use. The check applies the same extension rule as the save.
     */
    private boolean doesFileExist(String nameToSave){
        String workDir = WorkPaths.getSavedSounds(activity);
        new File(workDir).mkdirs();
        String newFileName = getFilenameFromSaveName(nameToSave);

        File existsFile = new File(workDir, newFileName);
        if (existsFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * The extension is appended as returned, so it is expected to include its dot. ".mpeg" is
     * saved as ".mp3" and any other extension is lowercased, so "Song" with ".WAV" becomes
     * "Song.wav". An empty extension adds nothing.
     */
    private String getFilenameFromSaveName(String nameToSave){
        String extension = soundClip.getExtension();
        String newFileName = nameToSave;
        if (extension.length() > 0) {
            String extensionLower = extension.toLowerCase();
            if (extensionLower.equals(".mpeg")) {
                newFileName += ".mp3";
            } else {
                newFileName += extensionLower;
            }
        }

        return newFileName;
    }

    /**
     * Yes saves under the clashing name anyway. No reopens the name dialog with the same text.
     * Cancel only closes the dialog.
     */
    private void fileNameConfliktDialog(final String nameToSave) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.overwrite));
        builder.setMessage(activity.getString(R.string.nameConflictPart1) +
            nameToSave + activity.getString(R.string.nameConflictPart2));

        AlertDialog alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doSave(nameToSave);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveToStorageDialog(nameToSave);
            }
        });

        alertDialog.show();
    }

    /**
     * The message lists every reserved character. OK reopens the name dialog with the rejected
     * name so the user can edit it rather than retype it.
     */
    private void filenameHasReservedCharsDialog(String fileNameCopy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message = activity.getString(R.string.filenameCannotContainChars);
        for (int i = 0; i < TextHelper.reservedFilenanameChars.length; i++) {
            message += " " + TextHelper.reservedFilenanameChars[i];
        }

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
            activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveToStorageDialog(fileNameCopy);
            }
        });

        alertDialog.show();
    }

    /**
     * The extension is added here, because every caller passes a bare name without one.
     */
    private void doSave(String nameToSave){
        String newFileName = getFilenameFromSaveName(nameToSave);
        SoundClipSharer.saveSoundClip(activity, soundClip, newFileName, saveOperationListener);
    }


    private static final char char_space = ' ';
    private static final char char_underscore = '_';
}
