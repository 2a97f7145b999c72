package utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * `directory` is opened as the output file itself, so it must be a file path. On a failure it
     * is printed, the file is deleted and the exception is thrown on to the caller.
     */
    public static void downloadFile(String fileUrl, File directory) throws IOException{
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(directory);
            urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream. Data is copied in chunks of up to 1 MiB.
            while((bufferLength = inputStream.read(buffer))>0 ){
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            directory.delete();
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            directory.delete();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            directory.delete();
            throw e;
        }
    }
}
