/*
 * Streams an OkHttp response body to a file in 2048-byte chunks and returns that file, closing
 * both streams whatever happens.
 */
package com.basic.framework.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class OKHttpFileUtils {
    /**
     * The target directory must already exist. Any existing file is overwritten. Returns null when
     * reading the response or writing the file fails.
     */
    public static File saveFile(Response response,String destFileDir, String destFileName) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        File file = new File(destFileDir, destFileName);
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            while (true) {
                int read = is.read(buf);
                if (read == -1) {
                    break;
                }
                fos.write(buf, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Each stream closes in its own try block, so a failure closing one still lets the
            // other close.
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only on success; the failing path has already returned null from the catch,
        // while finally still ran.
        return file;
    }
}
