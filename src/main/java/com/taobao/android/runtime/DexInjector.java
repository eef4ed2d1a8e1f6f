/*
 * Loads a dex file through a new DexClassLoader and splices its dex elements into an existing
 * loader's pathList by reflection. The helpers follow the chain loader, pathList, dexElements,
 * dexFile, mCookie by field name, and each rethrows a reflective failure as RuntimeException.
 * getDexElements and getDexFiles reuse that chain to read a BaseDexClassLoader's elements.
 */
package com.taobao.android.runtime;

import android.content.Context;
import android.util.Log;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Array;

class DexInjector {

    private static final String TAG = DexInjector.class.getSimpleName();


    static void injectDex(Context context, ClassLoader classLoader, String path, boolean immediate) {
        // Optimized output goes to the app's private "dex" directory, and path is also passed as
        // the native library search path.
        DexClassLoader loader = new DexClassLoader(path
                , context.getDir("dex", 0).getAbsolutePath()
                , path
                , context.getClassLoader());
        // The target loader's elements are passed first and the new loader's second;
        // DexElementsMerger decides the final order using immediate.
        Object dexElements = DexElementsMerger.merge(getDexElementArray(getPathList(classLoader))
                , getDexElementArray(getPathList(loader)), immediate);
        // The merged array is written back onto this same pathList object, so the target loader
        // resolves classes from it.
        Object list = getPathList(classLoader);
        try {
            ReflectionUtils.setField(list, list.getClass(), "dexElements", dexElements);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Log.e(TAG, "ClassLoader" + classLoader);

    }

    /**
     * Returns one cookie per dex element, in element order; an empty element array yields an empty
     * result.
     */
    public static Object[] getDexElements(BaseDexClassLoader classLoader) {
        Object dexs = getDexElementArray(getPathList(classLoader));
        int len = Array.getLength(dexs);
        Object[] objects = new Object[len];
        for (int i = 0; i < len; i++) {
            objects[i] = getCookie(getDexFile(Array.get(dexs, i)));
        }
        return objects;
    }

    public static DexFile[] getDexFiles(BaseDexClassLoader classLoader) {
        Object dexs = getDexElementArray(getPathList(classLoader));
        int len = Array.getLength(dexs);
        DexFile[] objects = new DexFile[len];
        for (int i = 0; i < len; i++) {
            objects[i] = getDexFile(Array.get(dexs, i));
        }
        return objects;
    }

    private static Object getPathList(Object classLoader) {
        try {
            // The field is looked up on BaseDexClassLoader, so subclasses of it also resolve.
            return ReflectionUtils.getField(classLoader, BaseDexClassLoader.class, "pathList");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object getDexElementArray(Object pathList) {
        try {
            return ReflectionUtils.getFieldValue(pathList, "dexElements");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static DexFile getDexFile(Object element) {
        try {
            return (DexFile) ReflectionUtils.getFieldValue(element, "dexFile");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object getCookie(DexFile dexFile) {
        try {
            return ReflectionUtils.getFieldValue(dexFile, "mCookie");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
