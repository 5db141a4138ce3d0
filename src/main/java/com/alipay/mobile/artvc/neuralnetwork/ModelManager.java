/*
 * Creates a model directory under the app's files dir and copies in each asset under "nn" whose
 * name contains ".nn", unless a file of that name is already there. It then passes the directory
 * path to native code through nativeSetPath. All of this runs once, in the private constructor
 * reached through getInstance, so the first getInstance call does the file copying on the calling
 * thread. Any Throwable during setup is caught and logged, so getInstance still returns an
 * instance even when the path never reached native code.
 */
package com.alipay.mobile.artvc.neuralnetwork;

import android.content.res.AssetManager;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ModelManager {
    private static String TAG = "ModelManager";
    /**
     * Lazily created singleton; getInstance reads it without a lock on its fast path.
     */
    private static ModelManager manager;

    /**
     * The unlocked check returns an existing instance at once. The second check inside the class
     * lock stops two threads that both saw null from each constructing an instance and copying the
     * models.
     */
    public static ModelManager getInstance() {
        if (manager != null) {
            return manager;
        }

        synchronized (ModelManager.class) {
            if (manager == null) {
                manager = new ModelManager();
            }
        }

        return manager;
    }

    private ModelManager() {
        try {
            // 检查路径是否存在
            String cacheDir = ContextUtility.getContext().getFilesDir() + File.separator + "ARTVC" + File.separator + "NeuralNetwork" + File.separator;
            File file = new File(cacheDir);
            // nativeSetPath sits after this block, so the path is still passed when the directory
            // can neither be found nor created. Only a null AssetManager returns early and skips
            // it.
            if (file.exists() || file.mkdirs()) {
                // 将嵌入的模型文件保存在本地
                AssetManager assetManager = ContextUtility.getContext().getAssets();
                if (assetManager == null) {
                    Log.E(TAG,"assetManager == null");
                    return;
                }

                if (!loadModel(assetManager, file)) {
                    Log.E(TAG, "loadModel failed");
                }
            }

            // 将模型路径传给native侧
            Log.D(TAG, "ModelManager Init success!, path = " + cacheDir);
            // cacheDir ends with a separator, so native code gets a directory path with a trailing
            // separator.
            nativeSetPath(cacheDir);
        } catch (Throwable t) {
            // 捕获所有异常，不影响上层API调用
            Log.D(TAG, "ModelManager Init Failed! " + t.toString());
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void downloadModel() {
    }


    /**
     * Copies model assets into cacheDir. It returns false only when am is null, cacheDir is not a
     * directory, or the asset list can't be read; do-while(false) lets each such case break to the
     * single return. Once listing succeeds it returns true, even if a copy later threw, because
     * that exception is caught before ret is set.
     */
    private boolean loadModel(AssetManager am, File cacheDir) {
        boolean ret = false;

        do {
            if (am == null) {
                Log.E(TAG, "am == null");
                break;
            }

            if (cacheDir == null || cacheDir.isDirectory() == false) {
                Log.E(TAG, "invalid cacheDir=" + cacheDir);
                break;
            }

            String[] modelList;
            InputStream is = null;
            try {
                // 从嵌入的resource中读取神经网络文件，.nn后缀
                modelList = am.list("nn");
            } catch (IOException e) {
                e.printStackTrace();
                Log.E(TAG, e.getMessage());
                break;
            }

            try {
                for (String model : modelList) {
                    // Matches ".nn" anywhere in the name, so "a.nn" and "a.nn.bak" both pass and
                    // "readme.txt" is skipped.
                    if (!model.contains(".nn"))
                        continue;

                    File file = new File(cacheDir.getPath() + File.separator + model);

                    // 如果文件已存在，则跳过
                    if (file.exists()) {
                        continue;
                    }

                    // 将模型参数写入文件
                    is = am.open("nn" + File.separator + model);
                    FileUtils.copyToFile(is, file);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.E(TAG, e.getLocalizedMessage());
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            //successful
            ret = true;
        } while (false);

        return ret;
    }

    /**
     * Implemented in native code; the constructor calls it with the model directory path.
     */
    public native void nativeSetPath(String path);
}
