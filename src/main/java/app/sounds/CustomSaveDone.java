/*
 * Runnable that CopyTask posts to the UI thread after copying a custom sound file; it passes the
 * task's state and the file to RingtoneHelper.saveToMediaStore.
 */
package app.sounds;

import java.io.File;

class CustomSaveDone implements Runnable {
    final File file;
    final CopyTask copyTask;

    CustomSaveDone(CopyTask copyTask, File file) {
        this.copyTask = copyTask;
        this.file = file;
    }

    @Override
    public void run() {
        RingtoneHelper.saveToMediaStore(copyTask.activity, copyTask.view, copyTask.sound, file, copyTask.type, copyTask.uri);
    }
}
