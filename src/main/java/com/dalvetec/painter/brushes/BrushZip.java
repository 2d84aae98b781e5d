/*
 * Packs brush data into a zip of up to four named entries and reads single entries back out. save
 * writes each non-null item, either a File or a byte array, as an uncompressed entry whose size
 * and CRC are known before it is added, with precalc supplying them for files. searchZipForFile
 * returns the whole content of one entry in memory, or null.
 */
package com.dalvetec.painter.brushes;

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
import java.util.zip.ZipOutputStream;

public class BrushZip {

	private static final int BUFFER_SIZE = 16384;
	
	public static final String PROPERTIES = "properties.json";
	public static final String HEAD = "head";
	public static final String TEXTURE = "texture";
	public static final String PREVIEW = "preview";
	
	public static final String SUFFIX = ".prbr";
	
	public static void save(String path, Object properties, Object preview, Object head, Object texture){
		
		// Entry names are matched to data by index: properties, preview, head, texture; a null
		// item is left out of the zip.
		Object[] fileData = new Object[4];
		fileData[0] = properties;
		fileData[1] = preview;
		fileData[2] = head;
		fileData[3] = texture;
		
		String[] fileNames = new String[] {PROPERTIES, PREVIEW, HEAD, TEXTURE};
		
		FileOutputStream dest;
		try {
			
			dest = new FileOutputStream(path);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			
			for(int i = 0; i < fileData.length; i++){
				Object data = fileData[i];
				if(data != null) {
					
					String fileName = fileNames[i];
					
					byte[] buffer = new byte[BUFFER_SIZE];
					ZipEntry entry = new ZipEntry(fileName);
					entry.setMethod(ZipEntry.STORED);
					
					if(data instanceof File) {
					
						File file = (File) data;
						
						FileInputStream fi = new FileInputStream(file);
	
						BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
						
						// precalc reads the file through the channel of this same stream and then
						// rewinds it, so the buffered copy below still starts at byte 0.
						precalc(entry, fi.getChannel());
						
						// An empty file leaves the entry size unknown (-1), so that entry is not
						// written at all.
						if(entry.getSize() > 0) {
							int count;
							out.putNextEntry(entry);
							while ((count = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
								out.write(buffer, 0, count);
							}
						}
						
						origin.close();
						fi.close();
						
					} else {
						
						// Data that is neither a File nor a byte[] throws ClassCastException here,
						// which the catch below handles.
						byte[] bytes = (byte[]) data;
						
						// For in-memory data the size and CRC come straight from the whole array.
						CRC32 crc = new CRC32();
						crc.update(bytes);
						
						entry.setSize(bytes.length);
						entry.setCrc(crc.getValue());
						out.putNextEntry(entry);
						out.write(bytes);
						
					}
					
				}
			}
			
			out.close();
			dest.close();
		} catch (Exception e) {
			e.printStackTrace();
			// No partial zip is left behind, so the upload that follows fails and says so.
			new File(path).delete();
		}
		
	}
	
	public static byte[] getFile(String filePath, String zipEntryName) {
		return searchZipForFile(filePath, zipEntryName);
	}
	
	// target name is the name of the file you want to fetch (e.g.,
	// "logo.png").
	public static byte[] searchZipForFile(String zipPath, String targetName) {

		// Returns the full bytes of the named entry, or null when the entry is absent or the zip
		// cannot be read.
		ZipFile zipFile = null;

		try {

			zipFile = new ZipFile(zipPath);
			ZipEntry zipEntry = zipFile.getEntry(targetName);

			if (zipEntry != null) {

				InputStream inputStream = zipFile.getInputStream(zipEntry);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				byte data[] = new byte[16384];
				int count;

				while ((count = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, count);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				byte[] bytes = outputStream.toByteArray();
				zipFile.close();
				return bytes;
			}

			// Close the zip file.
			zipFile.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return null;

	}
	
	// Stored entries need their size and CRC set before being written
	private static void precalc(ZipEntry entry, FileChannel fileChannel) throws IOException {
		
	    // Only stored entries need these values, and save always marks its entries as stored.
	    if (entry.getMethod()!=ZipEntry.STORED) return;
	    
	    long size = fileChannel.size();

	    if(size == 0) return;
	    
	    CRC32 crc = new CRC32();
	    // The buffer is capped at 16 KiB, or at the file size if that is smaller; e.g. a
	    // 5,000-byte file is read in a single 5,000-byte pass.
	    int bufferSize = (int)Math.min(size, 16*1024);
	    ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

	    while (true)  {
	        int read = fileChannel.read(buffer);
	        if (read == -1)
	            break;
	        crc.update(buffer.array(), buffer.arrayOffset(), read);
	        buffer.clear();
	    }

	    entry.setSize(size);
	    entry.setCrc(crc.getValue());
	    // Rewinding matters because the caller next reads the file through a stream that shares
	    // this channel.
	    fileChannel.position(0);
	    
	}
	
}
