package com.ixlerel.dev5820.app630003;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file in the background and reports the result on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteResultListener {
        void onResult(boolean success);
    }

    private final DeleteResultListener listener;

    public FileDeleteTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) listener.onResult(success);
    }
}
