/*
 * Converts strings and files between plain, gzip and zip forms; failures are logged and returned
 * as null, false or an empty list instead of being thrown. zipFiles walks each input recursively
 * through zipToStream and names entries relative to ".". unzip resolves each entry under a
 * destination folder and skips any entry whose canonical path falls outside it. AppPrefs does the
 * stream copying and the quiet closing.
 */
package net.ixletro.android.tasker;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

  /**
   * Buffer size for writing each unzipped entry; zipToStream uses its own 8192.
   */
  private static final int BufferSize = 2048;

  /**
   * Returns null when the data is not valid gzip or the copy reports failure; bytes are decoded
   * with the platform default charset.
   */
  public static String gunzipString(byte[] data) {
    GZIPInputStream gz = null;
    try {
      gz = new GZIPInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      if (AppPrefs.copyStream(gz, bo))
        return new String(bo.toByteArray());
    } catch (IOException e) {
      Log.w("Zip", "gunzipString", e);
    } finally {
      AppPrefs.closeQuietly(gz);
    }
    return null;
  }

  /**
   * Returns the names read before any error, so an unreadable archive gives an empty list, not
   * null.
   */
  public static List listEntryNames(File file) {
    List<String> names = new ArrayList<String>();
    ZipFile zf = null;
    try {
      zf = new ZipFile(file);
      Enumeration e = zf.entries();
      while (e.hasMoreElements())
        names.add(((ZipEntry) e.nextElement()).getName());
    } catch (Exception e) {
      Log.e("Zip", "getEntryNameList", e);
    } finally {
      AppPrefs.closeQuietly(zf);
    }
    return names;
  }

  /**
   * Returns what the copy reports; the copy closes the streams, which writes the gzip trailer.
   */
  public static boolean gzipFile(File fromFile, File toFile) {
    FileInputStream fis = null;
    GZIPOutputStream gzos = null;

    try {
      fis = new FileInputStream(fromFile);
      gzos = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(toFile)));
      return AppPrefs.copyStream(fis, gzos);
    } catch (Exception e) {
      Log.w("Zip", "gzipFile", e);
    } finally {
      AppPrefs.closeQuietly(fis);
      AppPrefs.closeQuietly(gzos);
    }
    return false;
  }

  public static boolean unzip(File zipFile, File destFolder, Pattern excludePattern) {
    // Skipped entries are counted too, so only an archive with no entries at all is reported as a
    // failure.
    int zipEntries = 0;
    ZipInputStream zis = null;

    try {
      FileInputStream fis = new FileInputStream(zipFile);
      BufferedInputStream bis = new BufferedInputStream(fis, 8192);
      zis = new ZipInputStream(bis);
      ZipEntry ze;

      while ((ze = zis.getNextEntry()) != null) {
        zipEntries++;

        String entryName = ze.getName();

        // relative entry names are resolved against the destination folder
        File f = new File(entryName);
        // An absolute entry name is kept as it is, but it must still pass the folder check below.
        if (!f.isAbsolute())
          f = new File(destFolder, entryName);

        // Canonical paths resolve ".." and links, so an entry such as "../x" that points above
        // destFolder is skipped instead of written.
        if (!isWithinFolder(destFolder, f)) {
          Log.w("Zip", zipFile.toString() + ": skipping entry outside destination: " + entryName);
          continue;
        }

        if (ze.isDirectory()) {
          AppPrefs.ensureDir(f);
        } else {
          File dirf = f.getParentFile();

          // If the parent folder cannot be created, the file is skipped and the unzip can still
          // return true.
          if (AppPrefs.ensureDir(dirf)) {
            int size;
            byte[] buffer = new byte[BufferSize];

            FileOutputStream fos = new FileOutputStream(f);
            BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

            try {
              // read returns -1 at the end of the current entry, not the end of the archive, so
              // each pass of this loop writes exactly one file.
              while ((size = zis.read(buffer, 0, buffer.length)) != -1)
                bos.write(buffer, 0, size);

              bos.flush();
            } finally {
              AppPrefs.closeQuietly(bos);
            }
          }
        }
      }

      zis.close();
      bis.close();
    } catch (FileNotFoundException e) {
      Log.w("Zip", zipFile.toString() + ": file not found: " + e.getMessage());
      return false;
    } catch (IOException e) {
      Log.w("Zip", zipFile.toString() + ": " + e.toString());
      return false;
    } finally {
      AppPrefs.closeQuietly(zis);
    }

    if (zipEntries == 0) {
      Log.w("Zip", zipFile.toString() + ": no zip entries");
      return false;
    }

    return true;
  }

  /**
   * The separator is added before the prefix test so a sibling such as "/data/out2" is not taken
   * to be inside "/data/out"; a path equal to the folder counts as inside.
   */
  private static boolean isWithinFolder(File folder, File f) throws IOException {
    String base = folder.getCanonicalPath();
    String path = f.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.equals(base) || path.startsWith(prefix);
  }

  /**
   * Writes one file, or a folder tree, into zos under rootDir. A folder gets its own entry ending
   * in "/", and then each child is written with rootDir extended by the folder's name, so
   * "a/b.txt" under "." becomes "./a/b.txt". Returns false at the first child that fails.
   */
  private static boolean zipToStream(File fileToArchive, File rootDir, ZipOutputStream zos) {
    final int BufSize = 8192;
    String entryName = new File(rootDir, fileToArchive.getName()).toString();

    Log.d("Zip", "create entry " + entryName);

    try {
      if (fileToArchive.isDirectory()) {
        String[] branches;
        entryName += File.separator;
        // Backslashes are replaced only in folder entry names; file entry names keep the
        // File.toString form.
        entryName = entryName.replace('\\', '/');

        zos.putNextEntry(new ZipEntry(entryName));
        zos.closeEntry();

        branches = fileToArchive.list();
        if (!AppPrefs.isEmpty(branches)) {
          for (String branch : branches) {
            if (!zipToStream(new File(fileToArchive, branch), new File(rootDir,
                fileToArchive.getName()), zos)) {
              Log.w("Zip", "failed to zip: " + fileToArchive + ", bailing");
              return false;
            }
          }
        }
      } else {
        ZipEntry zipEntry = new ZipEntry(entryName);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(fileToArchive),
            BufSize);

        byte[] buffer = new byte[BufSize];

        try {
          zos.putNextEntry(zipEntry);

          int byteCount;
          while ((byteCount = inputStream.read(buffer)) != -1)
            zos.write(buffer, 0, byteCount);
        } finally {
          AppPrefs.closeQuietly(inputStream);
        }

        // Sits after the finally, so it is skipped when the copy throws and the outer catch
        // returns false.
        zos.closeEntry();
      }
    } catch (Exception e) {
      Log.w("Zip", "zipToStream: " + fileToArchive, e);
      return false;
    }
    return true;
  }

  /**
   * @param fromFiles       files to zip. can be folders
   * @param toFile          output archive. Any existing file will be deleted
   * @param compressionLevel compression level, see Deflater
   */
  public static boolean zipFiles(File[] fromFiles, File toFile, int compressionLevel) {
    if (toFile.exists() && !toFile.delete()) {
      Log.w("Zip", "failed to delete existing archive file " + toFile);
      return false;
    }

    try {
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(toFile));
      zos.setLevel(compressionLevel);

      for (File file : fromFiles) {
        // Each input is placed under ".", so every entry name starts with "./".
        if (!zipToStream(file, new File("."), zos)) {
          Log.w("Zip", "failed to zip " + file + ", bailing");
          // On the first failure the partial archive is closed and deleted before returning false.
          zos.close();
          toFile.delete();
          return false;
        }
      }
      AppPrefs.closeQuietly(zos);
    } catch (Exception e) {
      Log.w("Zip", "zipFiles", e);
      return false;
    }
    return true;
  }

  /**
   * Uses the platform default charset; finish writes the gzip trailer before the buffer is read.
   */
  public static byte[] gzipString(String data) {
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      GZIPOutputStream gz = new GZIPOutputStream(bo);
      gz.write(data.getBytes());
      gz.finish();
      gz.close();
      return bo.toByteArray();
    } catch (IOException e) {
      Log.e("Zip", "gzipString", e);
    }
    return null;
  }

  /**
   * Returns what the copy reports.
   */
  public static boolean gunzipFile(File fromFile, File toFile) {
    // Does gzipFile's work in reverse; input that is not gzip throws in the GZIPInputStream
    // constructor, which gives false.
    FileOutputStream fos = null;
    GZIPInputStream gis = null;

    try {
      gis = new GZIPInputStream(new BufferedInputStream(new FileInputStream(fromFile)));
      fos = new FileOutputStream(toFile);
      return AppPrefs.copyStream(gis, fos);
    } catch (Exception e) {
      Log.w("Zip", "gunzipFile", e);
    } finally {
      AppPrefs.closeQuietly(gis);
      AppPrefs.closeQuietly(fos);
    }
    return false;
  }

}
