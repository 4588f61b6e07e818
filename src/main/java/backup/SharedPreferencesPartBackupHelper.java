package backup;

import android.annotation.SuppressLint;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import app.lazy.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Creates a BackupHelper for selected keys of SharedPreferences.
 */
public final class SharedPreferencesPartBackupHelper implements BackupHelper {

    public final Marker marker = MarkerFactory.getMarker("SharedPreferencesPartBackupHelper");
    public final Context context;
    public final String prefsName;
    public final String[] keys;
    public final String entityKey;

    private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Number",
            "java.lang.Integer", "java.lang.Boolean", "java.lang.Long", "java.lang.Float"));

    /**
     * Creates a new helper for the specified SharedPreference file.
     * 
     * @param context The Context that will be used to access the SharedPreferences data.
     * @param prefsName The name of the SharedPreferences file.
     * @param entityKey Key to use for entity header.
     * @param keys Array of specific preferences to be backed up.
     */
    public SharedPreferencesPartBackupHelper(final Context context, final String prefsName,
            final String entityKey, final String[] keys) {

        this.context = context;
        this.prefsName = prefsName;
        this.keys = keys;
        this.entityKey = entityKey;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void performBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) {

        StringBuffer sbKeys = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            sbKeys.append(keys[i]);
            if (i < keys.length - 1) {
                sbKeys.append(", ");
            }
        }
        LogUtils.getLogger();

        // Convert keys array to a Set
        final HashSet<String> prefSet = new HashSet<String>(Arrays.asList(keys));
        // Here we use SharedPreferences to query the KeyValue data from the file
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final Map<String, ?> allKeys = new HashMap<String, Object>(prefs.getAll());
        // Keep only KeyValues with selected keys
        allKeys.keySet().retainAll(prefSet);
        if (allKeys.size() != prefSet.size()) {
            LogUtils.getLogger();
        }

        // Create an output stream for the data about to be written
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(baos);
            // Write KeyValues map to stream
            oos.writeObject(allKeys);
            oos.flush();
            // Get the byte array with the contents of the map
            byte[] prefsBuf = baos.toByteArray();

            // Generate one entity header for all the KeyValues and send it to the output stream
            data.writeEntityHeader(entityKey, prefsBuf.length);
            data.writeEntityData(prefsBuf, prefsBuf.length);
        } catch (IOException ioe) {
            LogUtils.getLogger();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    // Shouldn't happen.
                }
            }
            try {
                baos.close();
            } catch (IOException e) {
                // Shouldn't happen.
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void restoreEntity(final BackupDataInputStream data) {
        String key = data.getKey();
        int dataSize = data.size();

        if (key.equals(entityKey)) {

            byte[] dataBuf = new byte[dataSize];
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                // Get the data from the stream
                if (data.read(dataBuf) != dataSize) {
                    LogUtils.getLogger();
                    return;
                }
                // Convert the data back into an object using a ObjectInputStream
                bais = new ByteArrayInputStream(dataBuf);
                ois = new ObjectInputStream(bais) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!ALLOWED_CLASSES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                @SuppressWarnings("unchecked")
                final Map<String, ?> prefsEntries = (Map<String, ?>) ois.readObject();

                // A null or empty Map indicates that there were no key values to backup
                if (prefsEntries != null && !prefsEntries.isEmpty()) {
                    // Get the prefs file to write to and create an Editor
                    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();

                    // Write key value pairs from the Map to the prefs file
                    for (Map.Entry<String, ?> prefsEntry : prefsEntries.entrySet()) {
                        LogUtils.getLogger();

                        if (prefsEntry.getValue().getClass().equals(String.class)) {
                            String prefsEntryValue = (String) prefsEntry.getValue();
                            prefsEditor.putString(prefsEntry.getKey(), prefsEntryValue);

                        } else if (prefsEntry.getValue().getClass().equals(Integer.class)) {
                            Integer prefsEntryValue = (Integer) prefsEntry.getValue();
                            prefsEditor.putInt(prefsEntry.getKey(), prefsEntryValue);

                        } else if (prefsEntry.getValue().getClass().equals(Boolean.class)) {
                            Boolean prefsEntryValue = (Boolean) prefsEntry.getValue();
                            prefsEditor.putBoolean(prefsEntry.getKey(), prefsEntryValue);
                        } else if (prefsEntry.getValue() instanceof Long) {
                            prefsEditor.putLong(prefsEntry.getKey(), (Long) prefsEntry.getValue());
                        } else if (prefsEntry.getValue() instanceof Float) {
                            prefsEditor.putFloat(prefsEntry.getKey(), (Float) prefsEntry.getValue());
                        } else if (prefsEntry.getValue() instanceof Set) {
                            prefsEditor.putStringSet(prefsEntry.getKey(), (Set<String>) prefsEntry.getValue());
                        }
                    }
                    // Apply all the values from the restored file
                    prefsEditor.apply();
                }
            } catch (IOException ioe) {
                LogUtils.getLogger();

            } catch (ClassNotFoundException cnfe) {
                LogUtils.getLogger();

            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (bais != null) {
                        bais.close();
                    }
                } catch (IOException ioe) {
                    // Shouldn't happen.
                }
            }
        }
    }

    @Override
    public void writeNewStateDescription(ParcelFileDescriptor newState) {
        // Will not implement
    }
}
