/*
 * Fetches URL contents either as text or into a local file. download joins the reply lines into
 * one String. downFile names the file after the last URL path segment, reuses it if it is already
 * present, and otherwise streams it from getInputStreamFromURL through the inner FileUtils helper.
 * The url field is overwritten by each call that opens a connection and holds only the last URL
 * opened. Failures are printed and reported as a null return rather than thrown.
 */
package com.zalritix.istouch.client.screenmoving.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

    private URL url = null;

    /**
     * 以String格式下载文件
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();

            // Line terminators are dropped by readLine, so the lines are joined with nothing
            // between them.
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL, yields null, while an empty body yields "".
            return null;
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 下载文件
     * 
     * @param path
     *            保存路径
     * @return 返回下载文件
     */
    public String downFile(String urlStr, String path) {
        String string = null;
        InputStream inputStream = null;
        FileUtils fileUtils = new FileUtils();
        String fName = urlStr.substring(urlStr.lastIndexOf("/")).replace("/", "");
        // A file already on disk under path is returned as is, with no network request, so a
        // changed remote file is not fetched again.
        if (fileUtils.isFileExist(path, fName)) {
            System.out.println("==直接返回语音文件本地路径=" + path + fName);
            return new File(path, fName).getAbsolutePath();
        } else {
            try {
                inputStream = getInputStreamFromURL(urlStr);
                // A null stream means the connection or stream could not be opened, and the method
                // returns null.
                if (inputStream == null) {
                    return string;
                }
                File resultFile = fileUtils.write2SDFromInput(path, fName, inputStream);
                // resultFile is null when the file could not be created or the copy failed
                // partway.
                if (resultFile == null) {
                    return string;
                } else {
                    string = resultFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream from getInputStreamFromURL is owned and closed here, after the copy.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return string;
    }

    /**
     * 获得数据IO口
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            urlConn = (HttpURLConnection)url.openConnection();
            // getInputStream performs the request. On MalformedURLException or IOException the
            // stream stays null and the error is only printed.
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * An inner, non-static class, so it is created through an HttpDownloader instance, as downFile
     * does.
     */
    public class FileUtils {

        private int FILESIZE = 4 * 1024;

        /**
         * 在SD卡上创建文件
         */
        public File createSDFile(String path, String fileName) throws IOException {
            File file = new File(path, fileName);
            // createNewFile returns false without error when the file already exists, so an
            // existing file is kept and then overwritten by the FileOutputStream.
            file.createNewFile();
            return file;
        }

        /**
         * 在SD卡上创建目录
         */
        public File createSDDir(String SDPATH) {
            File dir = new File(SDPATH);
            // mkdir creates only the last directory level, and its result is ignored. If a parent
            // directory is missing, createSDFile then fails.
            dir.mkdir();
            return dir;
        }

        /**
         * 判断文件是否存在
         */
        public boolean isFileExist(String path, String fileName) {
            File file = new File(path, fileName);
            return file.exists();
        }

        /**
         * 将一个InputStream里面的数据写入到SD卡中
         */
        public File write2SDFromInput(String path, String fileName, InputStream input) {
            File file = null;
            OutputStream output = null;
            try {
                createSDDir(path);
                file = createSDFile(path, fileName);
                output = new FileOutputStream(file);
                byte buffer[] = new byte[FILESIZE];
                while (true) {
                    int temp = input.read(buffer);
                    // read returns -1 at the end of the stream. Stopping on 0 as well ends the
                    // copy on any empty read.
                    if (temp <= 0) {
                        break;
                    }
                    output.write(buffer, 0, temp);
                }
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy deletes the partial file and returns null, which is what downFile
                // checks for.
                if (file != null) {
                    file.delete();
                }
                file = null;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }
    }
}
