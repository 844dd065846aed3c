/*
 * Stores and restores one Java-serialized object per named file in the app's private storage.
 * Failures are printed and swallowed, so load answers null and save returns normally.
 */
package com.elvelia.tv.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {
    /**
     * Also returns null when the file is not a valid serialized stream or names a class that
     * cannot be found.
     */
    public static Object load(Context ctx, String path, String name) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        try {
            fis = ctx.getApplicationContext().openFileInput(name);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } catch(FileNotFoundException e) {
            // file doesn't exist yet, that's ok
            object = null;
        } catch (IOException e) {
            e.printStackTrace();
            object = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            object = null;
        } finally {
            // Closing the object stream also closes the file stream beneath it; without one, the
            // file stream is closed alone.
            if (ois != null || fis != null) {
                try {
                    (ois != null ? ois : fis).close();
                } catch (IOException e) {
                }
            }
        }
        
        return object;
    }
    
    public static void save(Context ctx, Object object, String path, String name) {
        
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE truncates any existing file of this name, so each save keeps only the
            // latest object.
            fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // The object must be Serializable; otherwise writeObject throws an IOException
            // subclass, caught below.
            oos.writeObject(object);
            fos.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null || fos != null) {
                try {
                    (oos != null ? oos : fos).close();
                } catch (IOException e) {
                }
            }
        }
    }
}
