/*
 * Small static helpers for file paths and text I/O. writeLines builds its target through
 * buildFile, which makes the parent directories first, and readStream rethrows read errors
 * unchecked through sneakyThrow; the path helpers work only on the string, splitting at '/'.
 */
package com.camera.function.main.util2;

import com.camera.function.main.effect.common.io.IoUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class FileUtils {

    public static File buildFile(String parentPath, String fileName){
        if (parentPath == null || fileName == null){
            return null;
        }

        // Returns null when the directories cannot be made; the file itself is not created here.
        if(!IoUtils.makeDirs(parentPath)){
            return null;
        }

        String pathName = parentPath + "/" + fileName;
        return new File(pathName);
    }

    public static String readStream(InputStream stream) {
        BufferedReader br = null;
        StringBuilder sb = null;
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(stream));
            sb = new StringBuilder();
            // readLine strips line endings, so each line gets "\n" back: "a\r\nb" yields "a\nb\n",
            // and an empty stream yields an empty string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (IOException ex) {
            // rethrown unchecked, the signature declares no exception
            throw sneakyThrow(ex);
        }
        return sb.toString();
    }

    public static String getFileName(String path){
        // Keeps the text after the last '/': "dir/a.png" gives "a.png", a path ending in '/' gives
        // "", and one without '/' is returned whole.
        int start = path.lastIndexOf("/");
        if(start >= 0){
            path = path.substring(start + 1, path.length());
        }

        return path;
    }

    public static void writeLines(String parentPath, String fileName, List<String> lines){
        BufferedOutputStream os = null;
        try {
            File file = buildFile(parentPath, fileName);
            if (file == null) {
                throw new Exception("create file failed");
            }

            // Overwrites any existing file; getBytes uses the platform default charset.
            os = new BufferedOutputStream(new FileOutputStream(file));
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                os.write(line.getBytes());
                os.write("\n".getBytes());
            }
        } catch (Exception ex) {
            // write failures are ignored
        }finally{
            IoUtils.closeQuietly(os);
        }
    }

    public static String getParentPath(String path) {
        int end = path.length();
        int lastSlash = path.lastIndexOf('/');
        // Examples: "/a/b" gives "/a", "/a" gives "/" so the root keeps its slash, "a/b" gives
        // "a", and "a" or "a/" come back unchanged.
        if (lastSlash != -1 && lastSlash != end - 1) {
            int firstSlash = path.indexOf('/');
            if (firstSlash == lastSlash && path.charAt(0) == '/') {
                return path.substring(0, lastSlash + 1);
            } else {
                return path.substring(0, lastSlash);
            }
        } else {
            return path;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
