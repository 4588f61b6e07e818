/*
 * Restores one file through the platform's file backup helper and then renames it inside the app's
 * files directory. The superclass is given only oldName, so it writes the restored data under that
 * name. The rename must run after super.restoreEntity has finished, or there is no file to move
 * yet.
 */
package backup;

import android.app.backup.BackupDataInputStream;
import android.app.backup.FileBackupHelper;
import android.content.Context;

import app.lazy.LogUtils;

import java.io.File;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Same as {@link android.app.backup.FileBackupHelper} (and in fact subclasses)
 * but adds file renaming functionality.
 */
public final class RenameFileBackupHelper extends FileBackupHelper {

    public final Marker marker = MarkerFactory.getMarker("RenameFileBackupHelper");

    public final Context context;
    public final String oldName;
    public final String newName;

    public RenameFileBackupHelper(final Context context, final String oldName, final String newName) {
        super(context, oldName);
        this.context = context;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void restoreEntity(BackupDataInputStream data) {
        super.restoreEntity(data);
        // now file was written to oldName filename
        File oldFile = new File(context.getFilesDir(), oldName);
        File newFile = new File(context.getFilesDir(), newName);
        // If the restore wrote nothing under oldName, no rename happens and any existing file
        // under newName stays as it was.
        if (oldFile.exists()) {
            if (oldFile.renameTo(newFile)) {
               // renameTo returning true is checked again here: the old file must be gone and the
               // new file present.
               if(!oldFile.exists() && newFile.exists()) {
                   LogUtils.getLogger();
               } else {
                   LogUtils.getLogger();
               }
            } else {
                LogUtils.getLogger();
            }
        }
    }
}
