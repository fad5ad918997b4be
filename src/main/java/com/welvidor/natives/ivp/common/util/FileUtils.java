/*
 * Helpers for local files: recursive deletion, existence checks, and storing or reading one List
 * in the app's private storage with Java object serialization. saveList and loadList work as a
 * pair on the same file name, and each catches its own errors and only logs them.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class FileUtils {
    
    /**
     * 删除文件
     */
    public static boolean deleteRecursively(File root) {
        boolean wiped = true;
        if (root != null && root.exists()) {
            if (root.isFile()) {
                wiped = root.delete();
            } else {
                // listFiles gives null when the directory cannot be read; the code then still
                // tries to delete the directory itself.
                File[] children = root.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                wiped = root.delete();
            }
        }
        return wiped;
    }
    
    public static boolean exists3(String filePath) {
        File myFilePath = new File(filePath);
        return myFilePath.exists();
    }

    public static boolean exists2(String dirPath, String fileName) {
        // The two strings are joined with no separator, so dirPath must end with "/", e.g.
        // "/data/x/" + "a.txt".
        String filePath = dirPath + fileName;
        return exists3(filePath);
    }
    
    /**
     * 保存列表, 如果files不存在则创建
     */
    public static void saveList(Context context, String fileName, List list) {

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE creates the file in the app's files directory or truncates an existing
            // one.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // The list and every element must be Serializable; otherwise the exception is only
            // logged and the caller is not told.
            oos.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static List loadList(Context context, String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        List list;
        try {
            // A missing file throws FileNotFoundException, which is caught, so the method returns
            // null.
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // The cast is unchecked, so element types are checked only when the caller reads the
            // elements.
            list = (List) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return list;
    }
}
