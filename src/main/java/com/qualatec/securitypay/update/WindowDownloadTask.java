package com.qualatec.securitypay.update;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Downloads the apk into a temp file, reporting through the updater's handler: 1 progress, 2
 * complete, 3 failure.
 */
final class WindowDownloadTask implements Runnable {
    private WindowUpdater	updater;

    WindowDownloadTask(WindowUpdater theUpdater) {
        this.updater = theUpdater;
    }

    @Override
    public final void run() {
        try {
            // / download the url.
            if (null != this.updater.fileName) {
                // / temp file name while being downloaded.
                final String theTempFileName = this.updater.fileName + ".tmp";

                String downloadDir = this.updater.getDownloadDir();
                // / check existence of target dir.
                File target = new File(downloadDir);
                if (!target.exists()) {
                    target.mkdirs();
                }

                String filePath = downloadDir + this.updater.fileName;

                String tempFilePath = downloadDir + theTempFileName;
                target = new File(filePath);
                File tempFile = new File(tempFilePath);
                FileOutputStream fos = new FileOutputStream(tempFile);

                URL url = new URL(this.updater.url);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = connection.getInputStream();

                // An int count, so sizes up to about 2 GB.
                int fileSize = 0;
                int count = 1;
                byte[] buffer = new byte[1024];
                // Sizes are shown in MB with two decimals, e.g. 5,767,168 bytes gives "5.50MB".
                DecimalFormat decimalFormat = new DecimalFormat("0.00");

                // / calculate total mega and format for clearance.
                this.updater.totalSizeText =
                        decimalFormat.format(fileLength / 1024f / 1024f) + "MB";

                while (true) {
                    count = input.read(buffer);
                    // read returns -1 at end of stream; max keeps that from lowering the count.
                    fileSize += Math.max(count, 0);
                    this.updater.downloadedSizeText =
                            decimalFormat.format(fileSize / 1024f / 1024f) + "MB";
                    // Percent of the content length, e.g. 524,288 of 1,048,576 bytes is 50.
                    this.updater.progressPercent =
                            (int)((fileSize / (float)fileLength) * 100);
                    this.updater.progressHandler.sendEmptyMessage(1);
                    // Progress is also sent for the final read; message 2 is sent only when the
                    // rename succeeds.
                    if (count <= 0) {
                        // / rename temp file to the target file.
                        boolean renameTempFile = tempFile.renameTo(target);
                        if (renameTempFile) {
                            // / send complete message when going into it.
                            this.updater.progressHandler.sendEmptyMessage(2);
                        }
                        break;
                    }
                    // After the end check, so a -1 count never reaches write.
                    fos.write(buffer, 0, count);

                    // / break the loop whereas a sign is set to define how or
                    // when canceled...
                    if (this.updater.cancelled) {
                        // Checked after each written chunk; a cancelled download is never renamed
                        // to the target.
                        break;
                    }
                }
                fos.close();
                input.close();

            } else {
                Log.e("WindowDownload", "invalid download url for update.");
            }
        } catch (MalformedURLException e) {
            // Every failure, whatever the exception, ends with message 3.
            e.printStackTrace();
            // / fail to complete download process.
            this.updater.progressHandler.sendEmptyMessage(3);
        } catch (IOException e) {
            e.printStackTrace();
            // / fail to complete download process.
            this.updater.progressHandler.sendEmptyMessage(3);
        } catch (Exception e) {
            // / fail to complete download process.
            this.updater.progressHandler.sendEmptyMessage(3);
        }
    }
}
