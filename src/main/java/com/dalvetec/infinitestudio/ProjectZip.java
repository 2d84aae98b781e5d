/*
 * Packs a project folder into a single uncompressed zip archive and reads it back. The project
 * folder sits under the projects path, and the archive is named after the project plus the current
 * suffix. save zips to a .safe file first and renames it only when zipping succeeded. load
 * extracts the archive into a temp folder next to it, while getFile and hasFile read single
 * entries in place. Every entry is written STORED, so precalc must fill in the size and CRC before
 * each entry is written.
 */
package com.dalvetec.infinitestudio;

import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ProjectZip {

    public static final String PAINTER_SUFFIX = ".pntr";
    public static final String DESIGN_SUFFIX = ".dsgn";

    /**
     * Static and mutable, and save, load, getFile and hasFile all read it, so it has to be set
     * before any of them runs.
     */
    public static String suffix = PAINTER_SUFFIX;

    private static final int BUFFER_SIZE = 16*1024;
    /**
     * Entries are STORED, which is why each file's size and CRC have to be known before
     * putNextEntry.
     */
    private static final int COMPRESS_ENTRY = 0;    //0 - ZipEntry.STORED
    private static final int COMPRESSION = 1;   //1 - Deflater.BEST_SPEED

    public final static String TEMP_SUFFIX = "temp_";
    public final static String SAFE_SUFFIX = ".safe";

    /**
     * For example, save("proj", "sketch") with the default suffix zips base/proj into
     * base/sketch.safe, then renames that to sketch.pntr. If zipping fails, no rename happens.
     */
    public static void save(String project, String name) {
        Debugger.startTracking();
        String base = FileManager.getFilePath(FileManager.getProjectsPath(), "");
        if(zipFileAtPath(base + project, base + name + SAFE_SUFFIX))
            FileManager.rename(FileManager.getProjectsPath(), name + SAFE_SUFFIX, name + suffix);
        Debugger.stopTracking("zipping project");
    }

    public static void load(String project) {
        Debugger.startTracking();

        String base = FileManager.getFilePath(FileManager.getProjectsPath(), "");
        // Extraction goes into base/temp/, and a failed unpack is ignored here because unpackZip's
        // result is discarded.
        File unpackedProject = new File(base + "temp" + File.separator);
        if(!unpackedProject.exists()) unpackedProject.mkdirs();

        unpackZip(base, project + suffix);

        Debugger.stopTracking("unzipping project");
    }

    public static byte[] getFile(String project, String name) {
        String dir = FileManager.getFilePath(FileManager.getProjectsPath(), "");
        return searchZipForFile(dir + project + suffix, name);
    }

    public static boolean hasFile(String project, String name) {
        String dir = FileManager.getFilePath(FileManager.getProjectsPath(), "");
        boolean contains = false;
        try {
            // Any IOException, including an archive that does not exist, comes back as false.
            ZipFile zipFile = new ZipFile(dir + project + suffix);
            if (zipFile.getEntry(name) != null) contains = true;
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contains;
    }

    /**
     * Reads the whole entry into memory and returns null when the entry is absent or reading
     * fails.
     */
    public static byte[] searchZipForFile(String zipPath, String path) {
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            ZipEntry file = zipFile.getEntry(path);
            if (file != null) {
                InputStream dataFile;
                dataFile = zipFile.getInputStream(file);
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytes_read = 0;
                while((bytes_read = dataFile.read(buffer)) != -1){
                    result.write(buffer, 0, bytes_read);
                }
                result.flush();
                result.close();
                dataFile.close();

                byte[] out = result.toByteArray();

                zipFile.close();
                return out;
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean unpackZip(String path, String zipname) {
        InputStream dataFile = null;
        try {
            dataFile = new FileInputStream(path + zipname);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(dataFile));
            ZipEntry ze;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The trailing separator keeps a sibling such as base/tempX from passing the prefix
            // check. For example, an entry "../x" resolves to base/x and is skipped.
            String targetDir = new File(path + "temp").getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = "temp" + File.separator + ze.getName();
                // skip entries that would resolve outside the unpack directory
                if (!new File(path + fileName).getCanonicalPath().startsWith(targetDir)) continue;
                if (ze.isDirectory()) {
                    File dir = new File(path + fileName);
                    if (!dir.exists()) dir.mkdirs();
                } else {
                    File file = new File(path + fileName);
                    File parent = file.getParentFile();
                    // Parent folders are created here because an archive need not list directory
                    // entries before the files inside them.
                    if (!parent.exists()) parent.mkdirs();
                    FileOutputStream fout = new FileOutputStream(path + fileName);
                    int bytes_read;
                    while ((bytes_read = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, bytes_read);
                    }
                    fout.close();
                    // closeEntry runs only after a file entry; directory entries rely on
                    // getNextEntry to move past them.
                    zis.closeEntry();
                }
            }
            zis.close();
            dataFile.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean zipFileAtPath(String source, String destination) {
        // Returns true without writing anything when the source path string itself starts with
        // temp_.
        if (source.startsWith(ProjectZip.TEMP_SUFFIX)) return true;
        final int BUFFER = BUFFER_SIZE;
        File file = new File(source);
        try {
            FileOutputStream dest = new FileOutputStream(destination);

            ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(dest));
            if (file.isDirectory()) {
                // The +1 strips the folder path and its separator, so "/p/proj/a.png" with
                // "/p/proj" (length 7) becomes the entry "a.png".
                zipSubFolder(zip, file, file.getPath().length() + 1);
            } else {
                byte data[] = new byte[BUFFER];

                FileInputStream fi = new FileInputStream(source);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(getLastPathComponent(source));
                entry.setMethod(ProjectZip.COMPRESS_ENTRY);
                // precalc also rewinds the channel, and the channel shares its position with fi,
                // so the read below starts from byte 0.
                ProjectZip.precalc(entry, fi.getChannel());

                long size = entry.getSize();
                // An empty file gets no entry at all: precalc returns early for size 0, so getSize
                // stays -1.
                if(size > 0) {
                    zip.putNextEntry(entry);

                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zip.write(data, 0, count);
                    }
                }
                fi.close();
                origin.close();
            }
            zip.close();
            dest.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
    * This method zips the directory
    */
    private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        for (File file : folder.listFiles()) {
            String filePath = file.getPath();
            String zipEntryName = filePath.substring(basePathLength);

            // Only top-level names can match, since nested entry names start with their folder
            // path.
            if(zipEntryName.startsWith(TEMP_SUFFIX)) continue;

            if (file.isDirectory()) {
                // The trailing separator marks the entry as a directory; the recursion keeps the
                // same base length, so nested names stay relative to the root.
                out.putNextEntry(new ZipEntry(zipEntryName + File.separator));
                zipSubFolder(out, file, basePathLength);
            } else {
                final int BUFFER = 16 * 1024;
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(filePath);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(zipEntryName);
                entry.setMethod(ProjectZip.COMPRESS_ENTRY);
                ProjectZip.precalc(entry, fi.getChannel());

                long size = entry.getSize();
                if(size > 0) {
                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                origin.close();
                fi.close();
            }
        }
    }

    private static String getLastPathComponent(String filePath) {
        // Splits only on "/", so the whole path is returned when no "/" is present.
        String[] segments = filePath.split("/");
        String lastPathComponent = segments[segments.length-1];
        return lastPathComponent;
    }

    // Stored entries need size and CRC set before they are written.
    private static void precalc(ZipEntry entry, FileChannel channel) throws IOException{
        // For STORED entries the CRC is computed over the whole file in chunks of at most 16 KB,
        // the size is set, and the channel is rewound for the caller. Other methods only get the
        // size.
        if(entry.getMethod() == ZipEntry.STORED) {
            long size = channel.size();
            if(size == 0) return;
            CRC32 crc = new CRC32();
            ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(size, 16 * 1024));
            while (true) {
                int i = channel.read(buffer);
                if (i == -1) break;
                crc.update(buffer.array(), buffer.arrayOffset(), i);
                buffer.clear();
            }
            entry.setSize(size);
            entry.setCrc(crc.getValue());
            channel.position(0);
        }
        else entry.setSize(channel.size());
    }

}
