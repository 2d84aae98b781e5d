/*
 * Static helpers map paths relative to the device's external storage directory onto files and
 * folders, creating missing folders on demand, and read, write, list, copy, move, rename and
 * delete them. init must run before anything else: it stores the studio root and the app-level
 * root in static fields, and most path getters join these two, so a getter called earlier builds
 * its path from empty strings. Most methods take a path relative to external storage plus a name
 * and join them with File.separator. Failures are mostly printed and reported as null or a quiet
 * return, not thrown. The class also derives unique file and folder names, builds MD5 cache keys
 * and asks the media scanner to index files.
 */
package com.dalvetec.infinitestudio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dalvetec.infinitestudio.utils.Debugger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and share the two root fields below.
 */
public class FileManager {
	
	/**
	 * Studio folder used by the two-argument init. It is the first path segment under external
	 * storage for most getters.
	 */
	private static final String STUDIO_ROOT = "Infinite Studio";
	
	public static final String NOTES = "Notes";
	public static final String RESOURCES = "Resources";
	public static final String LOCATIONS = "Locations";
	
	public static final String COREL_ROOT = "Corel";
	public static final String DESIGN_ROOT = "Design";
	public static final String INSPIRE_ROOT = "Inspire";
	public static final String PAINTER_ROOT = "Painter";
	public static final String PAINTER_BETA_ROOT = "Painter Beta";
	public static final String STORYBOARD_ROOT = "Storyboard";
	public static final String MANGA_ROOT = "Manga";
	public static final String SCRIPT_ROOT = "Script";
	public static final String TESTER_ROOT = "Tester";
	public static final String WRITER_ROOT = "Writer";

	public static final String CHARACTERS = "Characters";
	public static final String ANIMATION_ROOT = "Animation";
	public static final String PATTERNS_ROOT = "Patterns";
	public static final String STAMPS = "Stamps";
	public static final String STROKES = "Strokes";
	
	public static final String CORRECTIONS = "corrections";

	public static final String SCENES = "Scenes";
	public static final String PLAYBACK = "Playback";
	public static final String SVG = "SVG";

	/**
	 * A 16 KiB buffer for the copy and move loops; copyStream uses its own 1024-byte buffer
	 * instead.
	 */
	public static final int BUFFER_SIZE = 16*1024;
	public static final String FILE_PATH = "FILE_PATH";
	
	private static final String CLIPBOARD = "Clipboard";
	private static final String DOWNLOAD = "Download";
	private static final String CUSTOM = "Custom";
	
	private static final String BRUSH_HEADS = "Brush Heads";
	private static final String BRUSHES = "Brushes";
	private static final String BRUSH_FOLDERS = "Brush Folders";
	private static final String BRUSH_TEXTURES = "Brush Textures";
	private static final String DEFAULT = "Default";
	
	private static final String CREATED = "Created";
	private static final String PROJECTS = "Projects";
	private static final String OLD_PROJECTS = "Old Projects";
	
	private static final String SHAPES = "Shapes";
	private static final String PATTERNS = "Patterns";
	private static final String COLOR_PALETTES = "Color Palettes";

	private static final String COLOR_GRADIENTS = "Gradients";
	private static final String CACHE = "Cache";
	private static final String EXPORT = "Export";
	private static final String EXTRA = "Extra";

	/**
	 * App-level folder that most getters place between studioRoot and their own segment. It stays
	 * empty until init sets it.
	 */
	public static String root = "";
	/**
	 * First path segment of most getters, read through getStudioRoot.
	 */
	public static String studioRoot = "";

	public static void init(Activity activity, String root) {
		init(activity, STUDIO_ROOT, root);
	}
	
	/**
	 * Both fields are set before the folder path is built, because getStudioRoot reads the static
	 * field. With STUDIO_ROOT and root "Design" the result is <external storage>/Infinite
	 * Studio/Design. The mkdirs result is ignored, and an existing folder is left as is.
	 */
	public static void init(Activity activity, String studioRoot, String root) {
		FileManager.studioRoot = studioRoot;
		FileManager.root = root;
		
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + getStudioRoot() + File.separator + root);
		file.mkdirs();
	}
	
	private static boolean hasSD() {

		String read = Environment.getExternalStorageState();
		// Returns true only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
		return read.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The filename is used as given, with no external-storage prefix, and no parent folders are
	 * created, so a missing parent ends in an IOException and null. FileOutputStream truncates an
	 * existing file before the whole array is written.
	 */
	public static String save(String filename, byte[] data) {
        try {
			File f = new File(filename);
			f.createNewFile();
			FileOutputStream output = new FileOutputStream(f);
			output.write(data);
			output.flush();
			output.close();
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
        
	}
	
	/**
	 * Same write as the single-path save, but the folder under external storage is created first.
	 * Example: relativePath "A/B" and name "x.bin" give <external storage>/A/B/x.bin.
	 */
	public static String save(String relativePath, String name, byte[] data) {
		String path = Environment.getExternalStorageDirectory() + File.separator + relativePath;
		
		String filename = path + File.separator + name;
        try {
        	File dir = new File(path);
			if(!dir.isDirectory()) dir.mkdirs();
			File f = new File(filename);
			f.createNewFile();
			FileOutputStream output = new FileOutputStream(f);
			output.write(data);
			output.flush();
			output.close();
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
	}

	/**
	 * Deletes only the direct children of the cache folder. File.delete fails on a non-empty
	 * subfolder, so nested content stays in place.
	 */
	public static void clearCache() {

		String cachePath = Environment.getExternalStorageDirectory() + File.separator + getCachePath();
		File cacheDir = new File(cachePath);
		if(cacheDir.exists()){
			File[] all = cacheDir.listFiles();
			// listFiles returns null when the folder cannot be read.
			if(all == null) return;
			for(int i = 0; i < all.length; i++){
				all[i].delete();
			}
		}
	}
	
	public static String getDateTimeString(){
		// Local time down to the second as 14 digits: a four-digit year, then two digits each for
		// month, day, hour, minute and second.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = df.format(new Date());
		return date;
	}
	
	public static String getNewExtraPath(){
		return getNewExtraPath(null);
	}
	
	/**
	 * A null project selects the app-level Extra folder; otherwise the project's own Extra folder
	 * under Projects is used. The new file is named by getDateTimeString. Two calls within the
	 * same second give the same name, createNewFile returns false, and the existing path is
	 * returned.
	 */
	public static String getNewExtraPath(String project){
		
		String path = Environment.getExternalStorageDirectory() + File.separator
				+ (project == null ? getExtraPath() : getExtraPath(project));

		File folder = new File(path);
		if(! folder.isDirectory()) folder.mkdirs();
		
		String filename = getDateTimeString();
		File file = new File(path + File.separator + filename);
		try {
			// A failed create is only printed; the path is still returned even if no file exists.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * Returns the absolute path of the project's Extra folder, creating it if needed.
	 */
	public static String getExtraDirectory(String project) {
		String path = Environment.getExternalStorageDirectory() + File.separator + getExtraPath(project);
		File folder = new File(path);
		if(! folder.isDirectory()) folder.mkdirs();
		return path;
	}
	
	/**
	 * Even this read creates the folder if it is missing. A missing file is printed and returns
	 * null, so callers must check for null.
	 */
	public static FileInputStream getFile(String relativePath, String filename){
		String path = Environment.getExternalStorageDirectory() + File.separator + relativePath;
		File dir = new File(path);
		if(!dir.isDirectory()) dir.mkdirs();
		try {
			FileInputStream input = new FileInputStream(dir + File.separator + filename);
			return input;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The path is used as given, with no prefix and no parent creation. An existing file is
	 * truncated, and failure yields null.
	 */
	public static FileOutputStream getFileOutputStream(String filename) {
		File file = new File(filename);
		try {
			file.createNewFile();
			return new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Like the single-path variant, but resolved under external storage, with the folder created
	 * first.
	 */
	public static FileOutputStream getFileOutputStream(String relativePath, String filename) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(!dir.isDirectory()){
			dir.mkdirs();
		}
		File file = new File(dir + File.separator + filename);
		try {
			file.createNewFile();
			return new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same result as getFile(relativePath, filename); it catches IOException, which also covers
	 * FileNotFoundException.
	 */
	public static FileInputStream getFileInputStream(String relativePath, String filename) {
		
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(! dir.isDirectory()) dir.mkdirs();
		File file = new File(dir + File.separator + filename);
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String[] getFiles(String relativePath, boolean trim) {
		return getFiles(relativePath, trim, false);
	}

	public static String[] getFilesSorted(String relativePath, boolean trim) {
		return getFiles(relativePath, trim, true);
	}

	/**
	 * Returns bare entry names, files and folders alike, not full paths. The result is null when
	 * listing fails, for example when mkdirs could not create the folder.
	 */
	public static String[] getFiles(final String relativePath, boolean trim, boolean sort) {
		final File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(! dir.isDirectory()) dir.mkdirs();
		String[] filenames = dir.list();
		if(filenames == null) return filenames;
		// newest first
		if(sort) Arrays.sort(filenames, new Comparator<String>() {
			@Override
			public int compare( String f1, String f2) {
				File file1 = new File(dir + File.separator + f1);
				File file2 = new File(dir + File.separator + f2);
				return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
			}
		});
		return filenames;
	}
	
	/**
	 * Recurses into subfolders and returns file paths relative to relativePath; folders themselves
	 * are not listed. Example: a.png and sub/b.png give "a.png" and "sub/b.png" in listFiles
	 * order. A missing folder is not created, and the list comes back empty.
	 */
	public static List<String> getAllFiles(final String relativePath) {
		final File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		
		List<String> filenames = new ArrayList<String>();
		
		File[] files = dir.listFiles();
		if(files == null) return filenames;
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			if(file.isDirectory()){
				List<String> directoryFiles = getAllFiles(relativePath + File.separator + file.getName());
				for(String directoryFile : directoryFiles){
					filenames.add(file.getName() + File.separator + directoryFile);
				}
			}else{
				filenames.add(file.getName());
			}
		}
		return filenames;
	}
	
	/**
	 * Children are deleted first because File.delete fails on a non-empty folder. A null argument
	 * is ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if(fileOrDirectory == null) return;
	    if (fileOrDirectory.isDirectory()) {
	        File[] children = fileOrDirectory.listFiles();
	        if (children != null)
	            for (File child : children)
	                deleteRecursive(child);
	    }

	    fileOrDirectory.delete();
	}

	public static void delete(String relativePath, String fileName) {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath + File.separator + fileName);
		deleteRecursive(f);
	}
	
	/**
	 * Null MIME types let the scanner infer the type from the file. The scan runs asynchronously,
	 * and the empty listener ignores its result.
	 */
	public static void updateGallery(Context context, String filename) {
		//Tell the media scanner about the new file so that it is immediately available to the user.
		MediaScannerConnection.scanFile(context,
		      new String[] { filename }, null,
		      new MediaScannerConnection.OnScanCompletedListener() {
		      @Override
		      public void onScanCompleted(String path, Uri uri) {}
		});
	}
	
	/**
	 * Creates the folder, then returns the joined absolute path through Uri parsing. No file is
	 * created.
	 */
	public static String getFilePath(String relativePath, String filename){
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(!dir.isDirectory()) dir.mkdirs();
		
		Uri path = Uri.parse(Environment.getExternalStorageDirectory() + File.separator + relativePath + File.separator + filename);
		return path.getPath();
	}
	
	/**
	 * Checking existence also creates the parent folder as a side effect.
	 */
	public static boolean fileExists(String relativePath, String filename){
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(!dir.isDirectory()) dir.mkdirs();
		File file = new File(dir + File.separator + filename);
		return file.exists();
	}

	/**
	 * Unlike the two-argument form, this does not create the folder.
	 */
	public static boolean directoryExists(String relativePath) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		return dir.isDirectory();
	}

	/**
	 * Creates relativePath, then looks for an exact, case-sensitive entry name. Any entry matches,
	 * plain files included, not only folders.
	 */
	public static boolean directoryExists(String relativePath, String dirname) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(! dir.isDirectory()) dir.mkdirs();
		String[] subfiles = dir.list();
		if(subfiles == null) return false;
		for(int i = 0; i < subfiles.length; i++){
			if(subfiles[i].compareTo(dirname) == 0) return true;
		}
		return false;
	}
	
	/**
	 * A missing source is a quiet no-op. The renameTo result is ignored, so a failed rename is not
	 * reported.
	 */
	public static void rename(String relativePath, String oldFilename, String newFilename){
		File oldFile = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath + File.separator + oldFilename);
		if(! oldFile.exists()) return;
		oldFile.renameTo(new File(Environment.getExternalStorageDirectory() + File.separator + relativePath + File.separator + newFilename));
	}
	
	/**
	 * Same-folder copy through copy; the original file stays in place.
	 */
	public static void duplicate(String relativePath, String oldFilename, String newFilename) throws IOException{
		copy(relativePath, oldFilename, newFilename);
	}
	
	/**
	 * Absolute-path read. A missing file is printed and yields null.
	 */
	public static FileInputStream getFile(String filename){
		FileInputStream input = null;
		try {
			input = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * Copies within one folder. The target is created and truncated even when the source is
	 * missing; after that, null from either side returns quietly. read returns -1 at end of file,
	 * which ends the loop.
	 */
	public static void copy(String relativePath, String oldFilename, String newFilename) throws IOException {
		FileInputStream oldFile = getFile(relativePath, oldFilename);
		FileOutputStream newFile = getFileOutputStream(relativePath, newFilename);
		if(oldFile == null || newFile == null) return;
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = oldFile.read(buffer)) > 0) {
		    newFile.write(buffer, 0, bytesRead);
		}
		oldFile.close();
		newFile.close();
	}

	/**
	 * Returns quietly when either argument is a folder. Parent folders of destFile are not
	 * created.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		if (sourceFile.isDirectory() || destFile.isDirectory())
			return;

		FileInputStream oldFile = new FileInputStream(sourceFile);
		FileOutputStream newFile = new FileOutputStream(destFile);

		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = oldFile.read(buffer)) > 0) {
			newFile.write(buffer, 0, bytesRead);
		}
		oldFile.close();
		newFile.close();
	}

	/**
	 * Only subfolder names are returned, in listFiles order. The folder is created first, and an
	 * unreadable one gives an empty list.
	 */
	public static List<String> getDirectories(String relativePath){
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(! dir.isDirectory()) dir.mkdirs();
		File[] files = dir.listFiles();
		if(files == null) return new ArrayList<String>(0);
		List<String> directories = new ArrayList<String>(files.length);
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			if(file.isDirectory()) directories.add(file.getName());
		}
		return directories;
	}
	
	/**
	 * Checks for null like copy does. A missing source or target returns quietly with no copy
	 * made.
	 */
	public static void copyTo(String relativePath, String filename, String location, String newFilename) throws IOException{
		
		FileInputStream oldFile = getFile(relativePath, filename);
		FileOutputStream newFile = getFileOutputStream(location, newFilename);
		// Whichever stream did open is closed here, since the caller never receives it.
		if(oldFile == null || newFile == null){
			if(oldFile != null) oldFile.close();
			if(newFile != null) newFile.close();
			return;
		}
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = oldFile.read(buffer)) > 0) {
		    newFile.write(buffer, 0, bytesRead);
		}
		oldFile.close();
		newFile.close();
	}
	
	/**
	 * Creates relativePath, then dirname inside it; existing folders are left untouched.
	 */
	public static void createDirectory(String relativePath, String dirname) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(! dir.isDirectory()) dir.mkdirs();
		File newDir = new File(dir + File.separator + dirname);
		if(! newDir.isDirectory()) newDir.mkdirs();
	}

	/**
	 * Moves by copying into location under the same name and then deleting the source. Both
	 * folders are created first.
	 */
	public static void move(String relativePath, String filename, String location) throws IOException{
		
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + relativePath);
		if(!dir.isDirectory()) dir.mkdirs(); //make folder if it doesn't exist
		
		File dir2 = new File(Environment.getExternalStorageDirectory() + File.separator + location);
		if(!dir2.isDirectory()) dir2.mkdirs(); //make folder if it doesn't exist
		// Source and target are the same folder, so the file is already in place.
		if(dir.getCanonicalPath().equals(dir2.getCanonicalPath())) return;
		
		FileInputStream oldFile = getFile(relativePath, filename);
		FileOutputStream newFile = getFileOutputStream(location, filename);
		if(oldFile == null || newFile == null) return;
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = oldFile.read(buffer)) > 0) {
		    newFile.write(buffer, 0, bytesRead);
		}
		
		oldFile.close();
		newFile.close();
		
		// The source is deleted only after both streams are closed. The delete result is ignored.
		File file = new File(dir + File.separator + filename);
		file.delete();
		
	}

	/**
	 * Like the three-argument copy, a missing source or target returns quietly with no copy made.
	 * The second debug line shows which one was null.
	 */
	public static void copy(String relativePath, String filename, String location, String newFilename) throws IOException{
		
		FileInputStream oldFile = getFile(relativePath, filename);
		FileOutputStream newFile = getFileOutputStream(location, newFilename);
		Debugger.print("FileManager: copy - " + relativePath + " " + filename + " " + location + " " + newFilename);
		Debugger.print("FileManager: copy - " + (oldFile != null) + " " + (newFile != null));
		if(oldFile == null || newFile == null){
			if(oldFile != null) oldFile.close();
			if(newFile != null) newFile.close();
			return;
		}
		
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		while ((bytesRead = oldFile.read(buffer)) > 0) {
		    newFile.write(buffer, 0, bytesRead);
		}
		
		oldFile.close();
		newFile.close();
		
	}
	
	/**
	 * Copies a file or a whole tree, creating folders as needed; a folder that cannot be created
	 * throws IOException. Entries are copied in order of lastModified, oldest first, and existing
	 * destination files are overwritten.
	 */
	public static void copyDirectory(File source, File destination) throws IOException {
		if (source.isDirectory()) {
			if (!destination.exists()) {
				if (!destination.mkdirs()) {
					throw new IOException("Cannot create dir " + destination.getAbsolutePath());
				}
			}
			File[] sourceFiles = source.listFiles();

			if (sourceFiles != null) {
				// oldest first
				Arrays.sort(sourceFiles, new Comparator<File>() {
					@Override
					public int compare( File f1, File f2) {
						return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
					}
				});
				String[] files = new String[sourceFiles.length];
				String tmp;
				for(int i = 0; i < sourceFiles.length; i++) {
					// The last segment of the file URI is the entry's own name, used to build
					// matching source and destination children.
					tmp = Uri.fromFile(sourceFiles[i]).getLastPathSegment();
					files[i] = tmp;
				}
				for(int i = 0; i < files.length; i++) {
					copyDirectory(new File(source, files[i]), new File(destination, files[i]));
				}
			}
		} else {
			// A single file needs its parent folder created before the output stream can open.
			File parent = destination.getParentFile();
			if (parent != null && !parent.exists()) {
				if (!parent.mkdirs()) {
					throw new IOException("Cannot create dir " + parent.getAbsolutePath());
				}
			}
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(destination);
			
			final byte[] buf = new byte[BUFFER_SIZE];
			int len;

			while((len = in.read(buf)) > 0 ) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		}
	}

	/**
	 * Moves a file or tree by copying each file and then deleting the source. It recurses into
	 * folders, and an existing destination folder has the source content merged into it. handler
	 * must be non-null whenever a file is reached.
	 */
	public static void moveDirectory(File source, File destination, Handler handler) throws IOException {
		if (source.isDirectory()) {
			if (! destination.exists() && !destination.mkdirs()) {
				throw new IOException("Cannot create dir " + destination.getAbsolutePath());
			} else {
				// Copy the content of the directory
				String files[] = source.list();
				for (int i = 0; i < files.length; i++) {
					moveDirectory(new File(source, files[i]), new File(destination, files[i]), handler);
				}
			}
		} else {
			// One message per file, posted before that file is copied, carrying the source path in
			// obj and arg1 set to 1.
			Message msg = new Message();
			msg.obj = source.toString();
			msg.arg1 = 1;
			handler.sendMessage(msg);
			File parent = destination.getParentFile();
			if (parent != null && !parent.exists()) {
				if (!parent.mkdirs()) {
					throw new IOException("Cannot create dir " + parent.getAbsolutePath());
				}
			}
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(destination);

			final byte[] buf = new byte[BUFFER_SIZE];
			int len;

			while((len = in.read(buf)) > 0 ) {
				// Copy the file
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		}

		// Delete the original file/directory
		source.delete();

	}
	
	/**
	 * Returns true if any listed character appears. The dot is included, so "my.file" is rejected
	 * along with names that contain slashes. A null name throws NullPointerException.
	 */
	public static boolean containsInvalidPathCharacter(String name){
		return name.contains("?")
				|| name.contains("*")
				|| name.contains("%")
				|| name.contains(":")
				|| name.contains("|")
				|| name.contains("\"")
				|| name.contains("<")
				|| name.contains(">")
				|| name.contains(".")
				|| name.contains("\\")
				|| name.contains("/");
	}

	/**
	 * Counts plain files across the whole tree; folders add nothing. A single file gives 1 and an
	 * empty folder gives 0.
	 */
	public static int getNumberOfFiles(File path) throws IOException{
		int count;
		if(path.isDirectory()){
			String[] children = path.list();
			count = 0;
			for (int i = 0; i < children.length; i++) {
				count += getNumberOfFiles(new File(path, children[i]));
			}
		}else{
			return 1;
		}
		return count;
	}
	
	/**
	 * Tries baseName, then baseName_1, baseName_2 and so on until no such file exists. Example:
	 * with Sketch.png taken and Sketch_1.png free, baseName "Sketch" and suffix ".png" give
	 * "Sketch_1.png". Checking also creates the folder.
	 */
	public static String getNewFileName(String path, String baseName, String suffix){
		int count = 0;
		String fileName;
		path = path.trim();
		do {
			if(count > 0){
				fileName = baseName + "_" + count;
			}else{
				fileName = baseName;
			}
			count++;
		} while (fileExists(path, fileName + suffix));
		return fileName + suffix;
	}
	
	/**
	 * Same numbering as getNewFileName without a suffix. directoryExists matches plain files too,
	 * so a file with the candidate name also makes the loop skip that name.
	 */
	public static String getNewDirectory(String path, String baseName){
		int count = 0;
		String fileName;
		path = path.trim();
		do {
			if(count > 0){
				fileName = baseName + "_" + count;
			}else{
				fileName = baseName;
			}
			count++;
		} while (directoryExists(path, fileName));
		return fileName;
	}
	
	private static String getStudioRoot(){
		return studioRoot;
	}
	
	/**
	 * Read the given binary file, and return its contents as a byte array.
	 * 
	 * @param file
	 *            The file to read.
	 * @return the contents of the file
	 * @throws IOException
	 */
	public static byte[] read(File file) throws IOException {
		// The array is sized from file.length() cast to int, and a single read fills it. For an
		// empty file, read of a zero-length array returns 0, not -1, so an empty array comes back.
		byte[] data = new byte[(int) file.length()];
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			if (input.read(data) == -1) {
				throw new IOException("EOF reached while trying to read the whole file");
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}
	
	/**
	 * Shared across apps: built from studioRoot alone, without root.
	 */
	public static String getCachePath(){
		return getStudioRoot() + File.separator + CACHE;

	}
	
	/**
	 * Extra folder without the root segment, unlike getExtraPath().
	 */
	public static String getOldExtraPath(){
		return getStudioRoot() + File.separator + EXTRA;
	}
	
	public static String getExtraPath() {
		return getStudioRoot() + File.separator + root + File.separator + EXTRA;
	}
	
	public static String getExtraPath(String project) {
		return getProjectsPath() + File.separator + project + File.separator + EXTRA;
	}
	
	public static String getExportPath(){
		return getStudioRoot() + File.separator + root + File.separator + EXPORT;
	}

	public static String getProjectsPath() {
		// Example: studioRoot S and root R give S/R/Projects, still relative to external storage.
		return getStudioRoot() + File.separator + root + File.separator + PROJECTS;
	}
	
	public static String getOldProjectsPath() {
		return getStudioRoot() + File.separator + root + File.separator + OLD_PROJECTS;
	}
	
	/**
	 * A fixed "temp" folder inside the Projects folder.
	 */
	public static String getTempProjectPath(){
		return getProjectsPath() + File.separator + "temp";
	}
	
	public static String getSVGPath() {
		return getStudioRoot() + File.separator + root + File.separator + SVG;
	}
	
	public static String getClipboardPath() {
		return getStudioRoot() + File.separator + CLIPBOARD;
	}
	
	/**
	 * Brushes folder without the root segment, unlike getBrushesPath.
	 */
	public static String getBrushesPathOld() {
		return getStudioRoot() + File.separator + BRUSHES;
	}
	
	public static String getBrushesPath() {
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES;
	}
	
	public static String getCreatedBrushesPath(){
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + CREATED;
	}
	
	public static String getCustomBrushesPath(){
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + CUSTOM;
	}
	
	public static String getDownloadBrushesPath(){
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + DOWNLOAD;
	}
	
	public static String getBrushFoldersPath(){
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + BRUSH_FOLDERS;
	}
	
	/**
	 * BRUSH_FOLDERS/Default directly under studioRoot, without root and without the Brushes level.
	 */
	public static String getOldDefaultBrushFoldersPath() {
		return getStudioRoot() + File.separator + BRUSH_FOLDERS + File.separator + DEFAULT;
	}
	
	public static String getDefaultBrushFoldersPath() {
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + BRUSH_FOLDERS + File.separator + DEFAULT;
	}
	
	public static String getCustomBrushFoldersPath() {
		return getStudioRoot() + File.separator + root + File.separator + BRUSHES + File.separator + BRUSH_FOLDERS + File.separator + CUSTOM;
	}
	
	/**
	 * This and the following shared-asset getters hang directly off studioRoot and are not
	 * separated per root.
	 */
	public static String getBrushHeadsPath() {
		return getStudioRoot() + File.separator + BRUSH_HEADS;
	}
	
	public static String getBrushTexturesPath(){
		return getStudioRoot() + File.separator + BRUSH_TEXTURES;
	}
	
	public static String getPatternsPath() {
		return getStudioRoot() + File.separator + PATTERNS;
	}
	
	public static String getShapesPath(){
		return getStudioRoot() + File.separator + SHAPES;
	}
	
	public static String getStampsPath(){
		return getStudioRoot() + File.separator + STAMPS;
	}
	
	public static String getColorPalettesPath() {
		return getStudioRoot() + File.separator + COLOR_PALETTES;
	}
	
	public static String getColorGradientsPath(){
		return getStudioRoot() + File.separator + COLOR_GRADIENTS;
	}

	/**
	 * A fixed relative path that is built from neither studioRoot nor root.
	 */
	public static String getOldPainterProjectsPath() {
		return "Infinite Design" + File.separator + "Projects" + File.separator + "New Painter Projects";
	}
	
	public static String getOldDesignProjectsPath() {
		return "Infinite Design" + File.separator + "Projects" + File.separator + "Design Projects";
	}
	
	/**
	 * The same folder as getProjectsPath.
	 */
	public static String getTrialPath(){
		return getProjectsPath();
	}
	
	public static String getTrialCookieFileName(String name){
		return name + ".dat";
	}
	
	public static String getTrialCookieFileName(){
		// Named after the current root; before init this is just ".dat".
		return root + ".dat";
	}
	
	/**
     * A hashing method that changes a string (like a URL) into a hash suitable
     * for using as a disk filename.
     *
     * @param key The key used to store the file
     * @return A hash code for the given key
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255. Example: byte -1 gives "ff",
            // and 0x0A gives "a", which is padded to "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }
    
    /**
     * Copies until end of stream. An error reaches the caller, so a download cut short is not
     * taken as complete; neither stream is closed, and the caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
		        byte[] buffer = new byte[1024];
		        int len = 0;
		        // The loop stops only at -1, so a zero-length read keeps it going, unlike the ">
		        // 0" loops above.
		        while ((len = input.read(buffer, 0, buffer.length)) != -1) {
		                output.write(buffer, 0, len);
		        }
	}
    
    public static String getTrialCookiePath(){
    	// A fixed relative folder name, not built from studioRoot or root.
    	return "data";
    }
    
    public static String getTrialFileName(){
    	return "t.dat";
    }
	
}
