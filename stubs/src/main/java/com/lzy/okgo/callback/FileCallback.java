/*
 * Stand-in for OkGo's file callback (see com.lzy.okgo.OkGo): streams the body into destDir/fileName,
 * reporting progress on the main thread about every 100 ms and at the end.
 */
package com.lzy.okgo.callback;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final File file;

    /**
     * A null fileName fails here with a NullPointerException and a null destDir leaves a relative
     * path, unlike OkGo, which takes the name from the response or URL and falls back to a
     * download folder.
     */
    public FileCallback(String destDir, String fileName) {
        this.file = new File(destDir, fileName);
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        long total = response.body().contentLength();
        long current = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    postProgress(current, total);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        postProgress(current, total < 0 ? current : total);
        return file;
    }

    private void postProgress(long current, long total) {
        final Progress progress = new Progress(current, total);
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }

    @Override
    public File failedBody() {
        return file;
    }
}
