/*
 * Unpacks a zip archive, from a raw resource or a file, into a folder under the app's files
 * directory or a given folder, and reports progress, success or failure through a Callback.
 * startExtraction first checks the target folder: if it already holds files, success is reported
 * at once on the calling thread. Otherwise a single shared ExtractTask is started, and any task
 * that is still running is cancelled first. The resulting ZipArchive maps "zip:" URLs to file URLs
 * inside that folder.
 */
package com.talbenia.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {
    /**
     * Only one extraction runs at a time across all callers; starting another cancels this one.
     */
    private static ExtractTask currentTask;
    private File output;

    private ZipArchive(File output) {
        this.output = output;
    }

    public static void clone(Context context, int zipResource, Callback callback) {
        clone(context, zipResource, null, callback);
    }

    public static void clone(Context context, int zipResource, File output, Callback callback) {
        // The folder name comes from the resource's entry name, so two archives that share an
        // entry name and byte count would share a folder.
        String id = context.getResources().getResourceEntryName(zipResource);
        startExtraction(context, id, new RawStream(context, zipResource), output, callback);
    }

    public static void clone(Context context, File zip, Callback callback) {
        clone(context, zip, null, callback);
    }

    /**
     * A missing file is reported through onError on the calling thread, and no task is started.
     */
    public static void clone(Context context, File zip, File output, Callback callback) {
        String id = zip.getName();
        FileInputStream fis;
        try {
            fis = new FileInputStream(zip);
        } catch (FileNotFoundException e) {
            callback.onError(e);
            return;
        }
        startExtraction(context, id, fis, output, callback);
    }

    private static void startExtraction(Context context, String id, InputStream source, File output, Callback callback) {
        int size;
        try {
            // The byte count becomes part of the default folder name, so an archive whose reported
            // size changes is unpacked into a fresh folder instead of reusing the old one.
            size = source.available();
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        // For example, id "site" with 5000 available bytes gives filesDir/site.5000.
        File defaultFolder = new File(context.getFilesDir(), id + "." + size);
        if (output == null)
            output = defaultFolder;
        String[] files = output.list();
        // A folder with any content counts as already unpacked; a partial folder left by an
        // earlier run would be reused as it stands.
        if (files != null && files.length > 0) {
            try {
                source.close();
            } catch (IOException ignored) {
            }
            // Progress 100 then success are delivered synchronously here, unlike the task path,
            // which reports on the main thread.
            callback.onProgress(100);
            callback.onSuccess(new ZipArchive(output));
        } else {
            if (currentTask != null) {
                // The cancelled task deletes its target folder when it next checks isCancelled,
                // and because it was cancelled its callback never receives onSuccess.
                currentTask.cancel(true);
                currentTask = null;
            }
            currentTask = new ExtractTask(source, output, callback);
            currentTask.execute();
        }
    }

    public File getOutput() {
        return output;
    }

    public String getOutputPath() {
        return output.getAbsolutePath();
    }

    public static boolean isZipUrl(String url) {
        try {
            // Case-insensitive; a null url throws inside the try and yields false.
            return url.toLowerCase().startsWith("zip:");
        } catch (NullPointerException e) {
            return false;
        }
    }

    public String translateZipUrl(String url) {
        try {
            String rootPrefix = "zip:///";
            String prefix = "zip://";
            if (url.toLowerCase().startsWith(rootPrefix)) {
                return "file://" + getOutputPath() + "/" + url.substring(rootPrefix.length());
            } else if (url.toLowerCase().startsWith(prefix)) {
                return "file://" + getOutputPath() + "/" + url.substring(prefix.length());
            }
            // Any url without a zip prefix, or a null url, gives null.
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }


    public interface Callback {
        void onSuccess(ZipArchive archive);

        void onProgress(int progress);

        void onError(Exception error);
    }

    /**
     * The progress type is Object so that one channel carries both Integer percentages and an
     * Exception, and onProgressUpdate tells them apart.
     */
    private static class ExtractTask extends AsyncTask<Void, Object, ZipArchive> {
        private final Callback callback;
        private final File targetDir;
        private final InputStream source;
        private int lastProgress;

        ExtractTask(InputStream source, File output, Callback callback) {
            this.source = source;
            this.targetDir = output;
            this.callback = callback;
        }

        private void updateProgress(int remaining, int total) {
            // Percentage of bytes consumed, done in long so that 100 * total cannot overflow: with
            // total 2000 and remaining 500 it gives 100 * 1500 / 2000 = 75. A total of zero throws
            // ArithmeticException, which the catch in doInBackground reports as an error.
            int progress = (int) (100L * (total - remaining) / total);
            // Only changes are published; since lastProgress starts at 0, a 0% value is never
            // sent.
            if (progress != lastProgress) {
                lastProgress = progress;
                publishProgress(lastProgress);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof Exception)
                callback.onError((Exception) values[0]);
            else
                callback.onProgress((int) values[0]);
        }

        @Override
        protected ZipArchive doInBackground(Void... voids) {
            try {
                if (source instanceof RawStream)
                    ((RawStream) source).initialize();

                int size = source.available();
                ZipInputStream zis = new ZipInputStream(source);
                ZipEntry ze = zis.getNextEntry();
                byte[] buffer = new byte[4096];
                // The trailing separator stops a sibling such as "out2" from passing the prefix
                // test for "out".
                String targetPath = targetDir.getCanonicalPath() + File.separator;
                while (ze != null) {
                    File f = new File(targetDir, ze.getName());
                    // An entry name such as "../x" resolves outside targetDir, which aborts the
                    // whole extraction, and the catch below deletes the folder.
                    if (!f.getCanonicalPath().startsWith(targetPath))
                        throw new IOException("Entry is outside of the target directory: " + ze.getName());
                    if (!ze.isDirectory()) {
                        // Entries may arrive before their directory entries, so the parent folders
                        // are created first.
                        f.getParentFile().mkdirs();
                        try (FileOutputStream os = new FileOutputStream(f)) {
                            int len;
                            while ((len = zis.read(buffer)) > 0) {
                                os.write(buffer, 0, len);
                            }
                        }

                    }
                    zis.closeEntry();
                    // Progress is estimated from how much of the compressed source is left unread,
                    // not from entry counts.
                    updateProgress(source.available(), size);
                    if (isCancelled()) {
                        // After cancellation AsyncTask skips onPostExecute, so the ZipArchive
                        // returned below never reaches the callback.
                        FileUtils.delete(targetDir);
                        break;
                    }
                    ze = zis.getNextEntry();
                }
                zis.closeEntry();
                zis.close();
                updateProgress(0, size);
                return new ZipArchive(targetDir);
            } catch (Exception e) {
                // A half-written folder would look unpacked to the next startExtraction call, so
                // it is removed before the error is published.
                FileUtils.delete(targetDir);
                publishProgress(e);
                e.printStackTrace();
            } finally {
                try {
                    // Closes the underlying stream on every path, whether success, error or
                    // cancellation.
                    source.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ZipArchive archive) {
            super.onPostExecute(archive);
            // A null result means the error has already gone to onError through publishProgress.
            if (archive != null)
                callback.onSuccess(archive);
        }
    }
}
