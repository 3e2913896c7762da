/*
 * Captures the device log by running logcat, encrypts the whole text with EncryptionUtils.encrypt
 * and writes it to logcat.txt in the public Documents directory, then records in
 * ApplicationProperties that a report exists; deleteLogFile removes the same file, and both
 * methods build the path from LOG_FILE_NAME.
 */
package com.branerix.ln.servicerequests.utilities;

import android.content.Context;
import android.os.Environment;

import com.branerix.ln.servicerequests.properties.ApplicationProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Logging related methods.
 */
public class LoggingUtilities
{

    private LoggingUtilities()
    {

    }

    public static final String LOG_FILE_NAME = "logcat.txt";

    /**
     * Creates log file.
     */
    public static void createLogFile(Context context)
    {
        Utils.trackLogThread("log file creation started");
        InputStream instream = null;
        try
        {
            // With -d, logcat dumps the current buffer and exits, so the read loop reaches end of
            // stream instead of waiting for new entries.
            String[] commands = {"logcat", "-d"};
            Process process = Runtime.getRuntime().exec(commands);
            instream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so each line gets its newline back here.
                stringBuilder.append(line).append("\n");
            }

            // If encrypt returns null, writer.write throws a NullPointerException, the catch below
            // handles it and the report flag is not set.
            String encryptedLog = EncryptionUtils.encrypt(stringBuilder.toString());

            File logFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            if (!logFolder.exists())
            {
                logFolder.mkdir();
            }

            File logFile = new File(logFolder.getAbsolutePath(), LOG_FILE_NAME);

            // FileOutputStream truncates any earlier log, and try-with-resources closes the writer
            // and stream even if the write fails.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile)))
            {
                writer.write(encryptedLog);
            }
            ApplicationProperties.getInstance(context).setIsReportGenerated(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (instream != null)
                {
                    instream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Utils.trackLogThread("log file created");
    }

    /**
     * Deletes log file.
     */
    public static void deleteLogFile()
    {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), LOG_FILE_NAME);
        if (file.exists())
        {
            file.delete();
        }
    }
}
