/*
 * Reads, writes and deletes text files kept under a "Local" folder inside a caller-given
 * directory, checks that each game's dated JSON file exists, reads app-private files, and prunes
 * old files by modification date. Write, read and delete all build the path
 * outDir/Local/fileDir/fileName. A file written with devicedateneeded set is found again only when
 * read with it set too, because both methods append "_" and the device date. Callers reach the
 * methods through the single instance from getObject, and the class keeps no per-call state. Game
 * codes, brand values and date bounds come from CommanVar.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class FileIOUtilities {
    /**
     * Top-level folder name that write, read and delete all place under outDir, so the three
     * methods resolve the same files.
     */
    final static String localDir = "Local";
    static FileIOUtilities instance = null;

    private FileIOUtilities() {
    }

    /**
     * Returns the one shared instance, creating it on the first call; the lock is taken only while
     * instance is still null.
     */
    public static FileIOUtilities getObject() {
        if (instance == null) {
            synchronized (FileIOUtilities.class) {
                if (instance == null) {
                    instance = new FileIOUtilities();
                }
            }
        }
        return instance;
    }


    /**
     * Returns true only when dir holds a file LIVE_<brandcode>_<brandState>_<code>_<date>.json for
     * every game code in CommanVar.retGamecodes, where date comes from
     * DateTimeFormat.getDDMMYYYY(). The loop stops at the first missing file and returns false,
     * and any exception also gives false. With no game codes the loop never runs, so the result is
     * true. For game code 5 the loop checks "LIVE_" + brandcode + "_" + brandState + "_5_" + date
     * + ".json".
     */
    public boolean chkLocalData(File dir) {
        boolean returnFlag = true;
        try {
            String todatDate = DateTimeFormat.getDDMMYYYY();
            for (Map.Entry<Integer, String> entry : CommanVar.retGamecodes.entrySet()) {
                Integer gameCode = entry.getKey();
                String fname = "LIVE_" + CommanVar.brandcode + "_" + CommanVar.brandState + "_" + gameCode + "_" + todatDate + ".json";
                File file = new File(dir, fname);

                if (file.exists()) {
                    returnFlag = true;
                } else {
                    returnFlag = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnFlag = false;
        }
        return returnFlag;
    }


    /**
     * Writes the trimmed content to outDir/Local/fileDir/fileName and creates the two folders when
     * they are absent. Returns false only on IOException.
     */
    public boolean writeFileToCache(String content, String fileName, String fileDir, File outDir, boolean devicedateneeded) {
        boolean returnFlag = false;
        try {
            // mkdir creates one level only, so outDir must already exist. If a folder cannot be
            // made, opening the output stream throws an IOException and the method returns false.
            File localFolder = new File(outDir, localDir);
            if (!localFolder.exists()) {
                localFolder.mkdir();
            }
            File dataFolder = new File(localFolder, fileDir);
            if (!dataFolder.exists()) {
                dataFolder.mkdir();
            }
            // Before the device date is appended, every file whose name contains fileName is deleted,
            // so one dated copy remains. Because this is a substring match, other names that
            // contain fileName are deleted too.
            if (devicedateneeded) {
                File[] files = dataFolder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().contains(fileName))
                        files[i].delete();
                }
                fileName += "_" + DateTimeFormat.getDeviceDate();
            }

            File file = new File(dataFolder, fileName);
            try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                // Content is trimmed and encoded with the platform default charset, and an
                // existing file of the same name is overwritten.
                fileOutput.write(content.trim().getBytes());
            }
            returnFlag = true;
        } catch (IOException e1) {
            e1.printStackTrace();
            returnFlag = false;
        }
        return returnFlag;
    }


    /**
     * Returns the file's text, or "" when the Local folder, the fileDir folder or the file is
     * absent. With devicedateneeded, the same "_" plus device-date suffix used by writeFileToCache
     * is appended first. A dated copy is therefore found only while getDeviceDate returns the
     * value it had at write time.
     */
    public String readFileFromCache(String fileName, String fileDir, File outDir, boolean devicedateneeded) {
        StringBuilder fileContent = new StringBuilder("");
        if (devicedateneeded) {
            fileName += "_" + DateTimeFormat.getDeviceDate();
        }
        File localFolder = new File(outDir, localDir);
        if (!localFolder.exists())
            return "";
        File dataFolder = new File(localFolder, fileDir);
        if (!dataFolder.exists())
            return "";
        File readFile = new File(dataFolder, fileName);
        if (!readFile.exists())
            return "";
        try (BufferedReader br = new BufferedReader(
                    new FileReader(readFile))) {
            String line;
            // readLine drops line terminators, so a multi-line file comes back joined with no
            // separators. On an IOException, whatever was read so far is returned.
            while ((line = br.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }

        return fileContent.toString();
    }

    /**
     * Deletes every file in outDir/Local/fileDir whose name contains fileName, not only an exact
     * match.
     */
    public void deleteFile(String fileName, String fileDir, File outDir) {
        try {
            File localFolder = new File(outDir, localDir);
            if (!localFolder.exists())
                return;
            File dataFolder = new File(localFolder, fileDir);
            if (!dataFolder.exists())
                return;
            File[] files = dataFolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(fileName))
                    files[i].delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads a file from the activity's private storage into a buffer sized by in.available(). Any
     * exception, including a missing file, yields "".
     */
    public String downloadFromCache(final String fileName, final Activity activity) {
        String content = "";
        try (FileInputStream in = activity.openFileInput(fileName)) {
            byte[] b = new byte[in.available()];
            while (in.read(b) > 0) {
                content = new String(b);
            }
        } catch (Exception e) {
            content = "";
            e.printStackTrace();
        }
        return content;
    }


    /**
     * Returns nothing. It starts at the root of external storage, and searchDirecoryForFile
     * deletes date-matched files in each folder named directoryName.
     */
    public void getDirectoryByName(String directoryName) {
        File start = Environment.getExternalStorageDirectory(); // external storage
        searchDirecoryForFile(start, directoryName);
    }

    /**
     * Recursively visits the subfolders of directory. A folder whose name equals directoryName is
     * pruned and not descended into, while other folders are searched further. An exception at one
     * level silently ends the walk at that level.
     */
    private void searchDirecoryForFile(File directory, String directoryName) {
        try {
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File subfile = files[i];
                    if (subfile.isDirectory()) {
                        if (subfile.getName().equals(directoryName)) {
                            if (subfile != null && subfile.exists()) {
                                File[] f = subfile.listFiles();

                                Arrays.sort(f, new Comparator<File>() {
                                    public int compare(File f1, File f2) {
                                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                                    }
                                });
                                for (int k = 0; k < f.length; k++) {
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        // The modification time is reduced to a yyyy-MM-dd date,
                                        // so it compares by day against the CommanVar bounds. If
                                        // parsing fails for one file, the error is logged and the
                                        // loop moves on.
                                        Date d = sdf.parse(DateTimeFormat.formatYMD(new Date(f[k].lastModified())));
                                        // Only dates strictly between the two are deleted, so
                                        // files dated on either bound are kept.
                                        Date fromDate = sdf.parse(CommanVar.casheFromDate);
                                        Date toDate = sdf.parse(CommanVar.casheToDate);
                                        if (d.after(fromDate) && d.before(toDate)) {
                                            f[k].delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            searchDirecoryForFile(subfile, directoryName);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


}
