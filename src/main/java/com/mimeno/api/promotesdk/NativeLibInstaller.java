package com.mimeno.api.promotesdk;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class NativeLibInstaller {
	public static final String simpleName = NativeLibInstaller.class.getSimpleName();
	public static String osArch = "";

	static {
		osArch = System.getProperty("os.arch");
	}

    /**
     * Starts from Build.CPU_ABI and replaces it with the lowercased first line of "getprop
     * ro.product.cpu.abi" when that line is non-empty. Any failure is logged and the Build value
     * is kept. The child process is destroyed on every path.
     */
    private static String fetchCpuAbi() throws IOException {
        String tmp = Build.CPU_ABI;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            if(p != null) {
                InputStream is = p.getInputStream();
                if(is != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String str = br.readLine();
                    if(!TextUtils.isEmpty(str)) {
                        tmp = str.toLowerCase();
                    }
                }
            }
        } catch (Exception e) {
        	SdkLog.logError("fetchCPUABI",e);
        } finally {
            if(p != null) {
                p.destroy();
            }
        }
        return tmp;
    }	

	/**
	 * Any existing file is truncated. Data is copied through a 0x80000 (524288-byte) buffer. The
	 * output is closed even if a read fails, but the caller still owns and closes the input.
	 */
	private static void copyStream(InputStream input, File outputFile)
			throws IOException {
		BufferedOutputStream output = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		try {
			byte[] buffer = new byte[0x80000];
			while (true) {
				int bytes = input.read(buffer);
				if (bytes != -1) {
					output.write(buffer, 0, bytes);
				} else {
					break;
				}
			}
		} finally {
			output.close();
		}
	}

	/**
	 * Returns true only when extraction finishes. A bad path, a non-zip file or an I/O error is
	 * logged and gives false. The zip is closed even when extraction throws.
	 */
	public static boolean installNativeLibraries(String path, File dir) {
		try {
			ZipFile zipFile = new ZipFile(new File(path));
			try {
				extractLibraries(zipFile, dir);
			} finally {
				zipFile.close();
			}
			return true;
		} catch (Exception e) {
			SdkLog.logError("installNativeLibraries",e);
		}
		return false;
	}
	private static boolean extractLibraries(ZipFile zipFile, File outputDir)
			throws ZipException, IOException {
		String cpuAbi = fetchCpuAbi();
		Map<String, List<ZipEntry>> abiEntryMap = new HashMap<>();
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String entryName = zipEntry.getName();
			// Strips a leading slash so that "/lib/x86/libfoo.so" is grouped like
			// "lib/x86/libfoo.so".
			if (entryName.startsWith("/")) {
				entryName = entryName.substring(1);
			}
			if (!(entryName.startsWith("lib/") && !zipEntry.isDirectory())) {
				continue;
			}
			// The ABI is the segment after "lib/". For "lib/armeabi-v7a/libfoo.so", pos is 15 and
			// abi is "armeabi-v7a". Files lying directly under lib/ have no second slash and are
			// skipped.
			int pos = entryName.indexOf('/', 4);
			if (pos >= 0) {
				String abi = entryName.substring(4, pos).toLowerCase();
				List<ZipEntry> abiEntryList = abiEntryMap.get(abi);
				if (abiEntryList == null) {
					abiEntryList = new LinkedList<>();
					abiEntryMap.put(abi, abiEntryList);
				}
				abiEntryList.add(zipEntry);
			}
		}
		// Keyed by bare file name, so a later put overwrites an earlier one and the ABI added last
		// wins. Libraries present only in a lower-priority ABI are still installed.
		Map<String, ZipEntry> entryMap = new HashMap<>();
		// On armeabi, armeabi copies replace armeabi-v7a ones of the same name.
		if (cpuAbi.equals("armeabi")) {
			List<ZipEntry> armv7aEntryList = abiEntryMap.get("armeabi-v7a");
			if (armv7aEntryList != null) {
				for (ZipEntry entry : armv7aEntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
			List<ZipEntry> v5el3EntryList = abiEntryMap.get("armeabi");
			if (v5el3EntryList != null) {
				for (ZipEntry entry : v5el3EntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
		} else if (cpuAbi.equals("armeabi-v7a")) {
			List<ZipEntry> v5el3EntryList = abiEntryMap.get("armeabi");
			if (v5el3EntryList != null) {
				for (ZipEntry entry : v5el3EntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
			List<ZipEntry> v7aEntryList = abiEntryMap.get("armeabi-v7a");
			if (v7aEntryList != null) {
				for (ZipEntry entry : v7aEntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
		} else {
			List<ZipEntry> v5el3EntryList = abiEntryMap.get("armeabi");
			if (v5el3EntryList != null) {
				for (ZipEntry entry : v5el3EntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
			List<ZipEntry> v7aEntryList = abiEntryMap.get("armeabi-v7a");
			if (v7aEntryList != null) {
				for (ZipEntry entry : v7aEntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
			List<ZipEntry> currEntryList = abiEntryMap.get(cpuAbi);
			if (currEntryList != null) {
				for (ZipEntry entry : currEntryList) {
					String shortSoName = entry.getName();
					shortSoName = shortSoName.substring(shortSoName
							.lastIndexOf('/') + 1);
					entryMap.put(shortSoName, entry);
				}
			}
		}
		List<ZipEntry> zipEntries = new LinkedList<>();
		for (Map.Entry<String, ZipEntry> entry : entryMap.entrySet()) {
			zipEntries.add(entry.getValue());
		}
		// Failure to create the directory is only printed, not fatal. Mode 711 is set only when
		// the directory is newly created; toOctalString(0711) is "711".
		try{
			if(!outputDir.exists()){
				outputDir.mkdirs();
				FileUtils2.chmodFile(outputDir.getAbsolutePath(), Integer.toOctalString(0711));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		for (ZipEntry entry : zipEntries) {

			String shortSoName = entry.getName();
			shortSoName = shortSoName
					.substring(shortSoName.lastIndexOf('/') + 1);
			File f = new File(outputDir,shortSoName);
			// A file is rewritten only when its length differs from the entry size. Same-size
			// files with different content are left as they are. A missing file has length 0, and
			// an unknown entry size (-1) always forces a copy.
			if (f.length() != entry.getSize()) {
				InputStream inputStream = zipFile.getInputStream(entry);
				try {
					copyStream(inputStream, f);
				} finally {
					inputStream.close();
				}
				FileUtils2.chmodFile(f.getAbsolutePath(),"711");
			}
		}
		// Always true; failures surface as exceptions.
		return true;
	}
}
