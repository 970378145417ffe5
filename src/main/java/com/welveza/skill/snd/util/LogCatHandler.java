/*
 * Captures the device logcat into files in a LogCatDir folder under the app's private files
 * directory, and uploads earlier captures to the server. saveLogcatToFile first calls clearFiles,
 * which stops the running logcat, reads each file in the folder, posts its text through Volley and
 * deletes it. It then starts a new logcat process that writes to a fresh timestamped file. The
 * process is held in a static field, so every instance shares and replaces the same running
 * capture.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Common.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogCatHandler {

    private Activity activity;
    public static Process process;
    File internalPath;
    File dir;

    public LogCatHandler(Activity activity) {
        this.activity = activity;

        internalPath = this.activity.getFilesDir();
        // Only the path is built here; the folder itself is created on the first capture in
        // saveLogcatToFile.
        dir = new File(internalPath.getAbsolutePath() + "/LogCatDir");

    }

    public void saveLogcatToFile(String fileType) {
        // Earlier captures are uploaded and deleted before the new one starts. They are sent
        // tagged with this call's fileType, not the type in their own file names.
        clearFiles(fileType);

        Date myDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(myDate);

        if (CommanVar.debugFlag)
            System.out.println("Log Date " + date + "_" + myDate.getTime());

        // Names follow logcat_<fileType>_<yyyy-MM-dd>_<epoch millis>, and the millis part keeps
        // names distinct within one day.
        String fileName = "logcat_" + fileType + "_" + date + "_"
                + myDate.getTime();
        File outputFile = null;
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
            outputFile = new File(dir, fileName);

            // Stopping any earlier logcat first keeps one writer at a time. The field is static,
            // so this also stops a process started from another instance.
            if (process != null) {
                process.destroy();
                process = null;
            }

            // logcat -f keeps appending to the file in a separate process until that process is
            // destroyed, while exec returns at once.
            process = Runtime.getRuntime().exec(
                    "logcat -f " + outputFile.getAbsolutePath());

        } catch (Exception e) {
            if (CommanVar.debugFlag)
                System.out.println("ERROR LOG " + e);
        }
    }

    public void clearFiles(String fileType) {

        // The process is destroyed here but the field is not cleared; saveLogcatToFile clears it
        // after its own check.
        if (process != null)
            process.destroy();

        if (dir.exists()) {
            File fileDir = new File(dir.getAbsolutePath());
            for (File myFile : fileDir.listFiles()) {
                // The file's text is read and queued for upload before the delete, so removing the
                // file does not affect the request.
                readCrashFile(myFile, fileType);
                myFile.delete();
            }
        }

    }

    /**
     * Reads the whole file, adding a newline after each line, and uploads it as one string. On an
     * IOException nothing is sent, yet clearFiles still deletes the file.
     */
    public void readCrashFile(File myFile, String fileType) {

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(myFile));

            String strLine;
            StringBuilder text = new StringBuilder();

            while ((strLine = reader.readLine()) != null) {
                text.append(strLine);
                text.append('\n');
            }
            reader.close();
            uploadFile(text.toString(), fileType);

        } catch (IOException e) {
        }
    }

    private void uploadFile(final String data, final String fileType) {

        String url = CommanVar.connectionIP + "/androidpos/"
                + CommanVar.mainFolder + "/LogcatReporting.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copying commonParameters into a new map keeps the shared defaults free of the
                // per-request entries added below.
                Map<String, String> params = new HashMap<String, String>(
                        CommanVar.commonParameters);

                params.put("data", data);
                params.put("fileType", fileType);
                params.put("mobile", UserProfileModel.getUserProfileModelObj().getMobileNumber());
                params.put("appVersionName", CommanVar.appVersionName);
                params.put("deviceID", CommanVar.deviceID);

                return params;
            }
        };
        // A 30-second timeout with zero retries means a failed upload is not resent, and its
        // source file is already gone.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        postRequest.setShouldCache(false);
        MyApplication.getInstance().getRequestQueue().add(postRequest);

    }

}
