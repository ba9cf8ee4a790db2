/*
 * Wraps java.io file work for external storage and arbitrary paths. A lazily created singleton
 * caches the storage root and mount state in init, and its instance methods build paths by joining
 * that root, a relative directory, a separator and a file name. write2SD checks the cached state
 * and free space, creates the directory and file, then writes; write2CustomFile does the same at a
 * caller-given path without those checks. Static helpers read, copy, rename, delete and create
 * files and directories, and close swallows close failures so finally blocks can call it on
 * streams already closed.
 */
package com.jalvarel.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作类，单例模式。
 * 
 */
public class FileHelper {
	// SD Card的绝对路径
	private String SDCardRoot;

	// SD Card的状态
	private String SDStateString;

	private static FileHelper sInstance;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static FileHelper getInstance() {
		if (sInstance == null) {
			sInstance = new FileHelper();
		}
		return sInstance;
	}

	// 私有单例模式构造器
	private FileHelper() {
		// The root and state are read once here, so they go stale if storage changes until init is
		// called again.
		init();
	}

	// 初始化
	public void init() {
		// 获取SD Card根目录
		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;

		// 根据此变量判断SD Card状态
		SDStateString = Environment.getExternalStorageState();
	}

	/**
	 * 在SD card上创建文件
	 * 
	 * @param fileName
	 * @return File
	 * @throws IOException
	 */
	public File createFileInSDCard(String path, String fileName)
			throws IOException {
		// With root "/sd/", path "img" and name "a.png" this yields "/sd/img/a.png"; createNewFile
		// throws IOException if the directory is missing and leaves an existing file in place.
		File file = new File(SDCardRoot + path + File.separator + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * @description 在指定目录下创建文件
	 * @param path
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public File createFileInCustom(String path, String fileName)
			throws IOException {
		File file = new File(path + File.separator + fileName);
		file.createNewFile();

		return file;

	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dir
	 * @return File
	 */
	public File creatSDDir(String dir) throws IOException {
		// Returns the File whether or not mkdirs succeeded, so callers learn of a failure only
		// when they create a file inside it.
		File dirFile = new File(SDCardRoot + dir + File.separator);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dirFile;
	}

	public File creatCustomDir(String path) throws IOException {
		File dirFile = new File(path + File.separator);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dirFile;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 * @return boolean
	 */
	public boolean isFileInSDExist(String path, String fileName)
			throws IOException {
		File file = new File(SDCardRoot + path + File.separator + fileName);
		return file.exists();
	}

	/**
	 * @description 判断文件是否存在
	 * @param path
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static boolean isFileInCustomExist(String path, String fileName)
			throws IOException {
		// Static, unlike isFileInSDExist, because it needs no cached root.
		File file = new File(path + File.separator + fileName);
		return file.exists();

	}

	/**
	 * 获取SD卡上某文件的绝对路径
	 * 
	 * @param path
	 * @param fileName
	 */
	public String getFilePath(String path, String fileName) {
		// Only builds the string; nothing is checked on disk.
		return SDCardRoot + path + File.separator + fileName;
	}

	/**
	 * 获取SD卡的可用空间大小
	 * 
	 * @return long
	 */
	@SuppressWarnings("deprecation")
	public long getSDAvailableSize() {
		long size = 0;
		// Returns 0 when storage was not mounted at the last init.
		if (SDStateString.equals(Environment.MEDIA_MOUNTED)) {
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			// 获取SDCard上每个Block的大小
			long nBlocSize = statfs.getBlockSize();
			// 获取可供程序使用的Block数量
			long nAvailaBlock = statfs.getAvailableBlocks();
			// 计算SDCard 剩余大小（字节）
			size = nAvailaBlock * nBlocSize;
		}
		return size;
	}

	/**
	 * Get available bytes of special file path.
	 * 
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public long getSDAvailableSize(String path) {
		long size = 0;
		try {
			StatFs statfs = new StatFs(path);
			long nBlocSize = statfs.getBlockSize();
			long nAvailaBlock = statfs.getAvailableBlocks();
			size = nAvailaBlock * nBlocSize;
		} catch (Exception e) {
			// Any failure, such as a path StatFs cannot stat, reports 0 bytes free.
			size = 0;
		}

		return size;
	}

	/**
	 * 往SD卡写入文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param dir
	 *            保存路径
	 * @param data
	 *            二进制数据
	 * @return boolean
	 */
	public boolean write2SD(String dir, String fileName, byte[] data) {
		boolean isSucess = false;

		if (data == null) {
			return isSucess;
		}

		OutputStream output = null;
		try {
			// The length must be strictly below free space, so data exactly filling the card is
			// refused and false is returned without writing.
			if (SDStateString.equals(Environment.MEDIA_MOUNTED)
					&& data.length < getSDAvailableSize()) {
				// The directory must exist first, since createNewFile does not create parents.
				creatSDDir(dir);
				File file = createFileInSDCard(dir, fileName);

				// FileOutputStream truncates an existing file, so earlier contents are replaced,
				// and an empty array leaves an empty file.
				output = new BufferedOutputStream(new FileOutputStream(file));
				output.write(data);
				output.flush();
				isSucess = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failed close is only printed, so the method still returns true once the write and
			// flush succeeded.
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return isSucess;
	}

	/**
	 * @description 向指定路径写入文件
	 * @param dir
	 * @param fileName
	 * @param data
	 * @return
	 */
	public boolean write2CustomFile(String dir, String fileName, byte[] data) {
		boolean isSucess = false;

		if (data == null) {
			return isSucess;
		}

		OutputStream output = null;
		try {
			// No mount or free-space check here, so failures surface only as IOException and a
			// false result.
			creatCustomDir(dir);
			File file = createFileInCustom(dir, fileName);

			output = new BufferedOutputStream(new FileOutputStream(file));
			output.write(data);
			output.flush();
			isSucess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return isSucess;
	}

	/**
	 * 文件转为字节数组
	 */
	public byte[] getBytesFromFile(String filePath) {
		byte[] ret = null;
		// A null or empty path returns null, as does a missing or unreadable file via the
		// IOException branch.
		if (!TextUtils.isEmpty(filePath)) {
			FileInputStream in = null;
			try {
				File file = new File(filePath);
				in = new FileInputStream(file);
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(
						1000);
				// Copies in 1000-byte chunks until read returns -1, so files of any length
				// accumulate in the buffer.
				byte[] b = new byte[1000];
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
				}
				in.close();
				out.close();
				ret = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes again so the stream is released when an exception skipped the close
				// inside the try.
				close(in);
			}
		}

		return ret;
	}

	/**
	 * 文件保存到本地
	 */
	public void saveBytes2LocalPath(byte[] fileData, String path) {
		FileOutputStream fos = null;
		try {
			File mFile = new File(path);
			if (mFile.exists()) {
				// Deleting first means the append-mode stream starts on an empty file, so the
				// result is a full overwrite.
				mFile.delete();
			}
			mFile.createNewFile();
			fos = new FileOutputStream(mFile, true);
			fos.write(fileData);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}

	}

	/**
	 * Same as saveBytes2LocalPath, taking a full file name.
	 */
	public void savaHtml2LocalPath(byte[] fileData, String fullFileName) {
		saveBytes2LocalPath(fileData, fullFileName);
	}

	public static String readFileToString(String filePath) throws IOException {
		File f = new File(filePath);
		if (f.exists()) {
			BufferedReader bf = new BufferedReader(new FileReader(f));
			String content = "";
			StringBuilder sb = new StringBuilder();
			try {
				// Each line is trimmed and joined with no separator, so lines "  a " and "b" give
				// "ab".
				while (content != null) {
					content = bf.readLine();
					if (content == null) {
						break;
					}
					sb.append(content.trim());
				}
			} finally {
				bf.close();
			}
			return sb.toString();
		} else {
			// A missing file gives an empty string, while read errors propagate as IOException.
			return "";
		}

	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            文件所在目录
	 * @param name
	 *            要删除的文件的文件名
	 */
	public static void delFile(String filePath, String name) {
		try {
			File file1 = new File(filePath, name);
			if (StringUtils.isNotNull(file1)) {
				if (file1.exists()) {
					// The delete result is ignored, so a failed delete is silent.
					file1.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除单个文件
	 * @param file
	 */
	public static void deleteFile(File file){
		if (StringUtils.isNotNull(file)) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 重命名文件
	 * 
	 * @param oldname
	 * @param newname
	 */
	public static void renameFile(String oldname, String newname) {
		File f = new File(oldname);
		File f2 = new File(newname);
		// The renameTo result is ignored, so a failed rename goes unreported.
		f.renameTo(f2);
	}

	public static int copy(String formFile, String toFile) {
		// 要复制的文件
		File currentFiles;
		File root = new File(formFile);
		// 判断源目录是否存在
		if (!root.exists()) {
			// -1 means the source is missing; otherwise the result is 0 only if every nested copy
			// succeeded.
			return -1;
		}
		File[] currentFolderFiles = root.listFiles();
		File root2 = new File(toFile);
		if (!root2.exists()) {
			root2.mkdirs();
		}
		int result = 0;
		for (int i = 0; i < currentFolderFiles.length; i++) {
			// 如果是目录则递归
			if ((currentFolderFiles[i].isDirectory())) {
				if (copy(currentFolderFiles[i].getPath() + "/", toFile + "/"
						+ currentFolderFiles[i].getName() + "/") != 0) {
					// A failed subdirectory marks the result -1 but the loop keeps copying the
					// remaining entries.
					result = -1;
				}
			} else {
				currentFiles = new File(currentFolderFiles[i].getPath());
				if (CopySdcardFile(currentFiles.getPath(), toFile + "/"
						+ currentFiles.getName()) != 0) {
					result = -1;
				}
			}
		}
		return result;
	}

	public static int CopySdcardFile(String fromFile, String toFile) {
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// Reads 1024-byte blocks until read returns -1; any exception, such as a missing
			// source, maps to -1.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
			return 0;

		} catch (Exception ex) {
			return -1;
		} finally {
			close(fosfrom);
			close(fosto);
		}
	}

	/**
	 * 创建目录，目录已存在或创建失败时返回false
	 * 
	 * @param destDirName
	 * @return
	 */
	public static boolean createDir(String destDirName) {
		boolean result = false;
		File dir = new File(destDirName);
		// An existing directory returns false, so false does not always mean failure.
		if (dir.exists()) {
		} else {
			if (!destDirName.endsWith(File.separator)) {
				destDirName = destDirName + File.separator;
			}
			// 创建目录
			if (dir.mkdirs()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * @description 获取文件，不存在时连同父目录一起创建
	 * @param finalFile
	 * @return
	 * @throws IOException
	 */
	public static File getFile(String finalFile) throws IOException {
		File file = new File(finalFile);
		if (!file.exists()) {
			// Parents are created first so createNewFile does not throw for a missing directory.
			createDir(file.getParent());
			file.createNewFile();
		}
		return file;
	}


	/**
	 * 关闭流，关闭出错只打印
	 */
	public static void close(Closeable c) {
		// Null is accepted so callers can pass streams that were never opened.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
