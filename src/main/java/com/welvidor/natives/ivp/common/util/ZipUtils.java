/*
 * Extracts zip archives with zip4j and packs a file or folder into one. The extract methods
 * resolve a target folder and funnel into extractZip, which returns File objects built from the
 * archive's entry names. The compress methods add defaults step by step (no password, derived
 * output path, folder kept as a top entry). They end in compressPathTo, which returns the archive
 * path, or null when zip4j throws.
 */
package com.welvidor.natives.ivp.common.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

public class ZipUtils {
    /**
     * 解压压缩文件到目标目录
     * 
     * @param zipPath 　压缩文件
     * @param desDirPath　　解压的目标文件夹
     * @param passwd　　解压文件时需输入密码
     * @return　解压文件列表
     * @throws ZipException
     */
    public static File[] extractZipTo(String zipPath, String desDirPath,
            String passwd) throws ZipException {

        File zipFile = new File(zipPath);
        return extractZip(zipFile, desDirPath, passwd);
    }

    /**
     * 解压压缩文件到本目录
     * 
     * @param zipPath 　压缩文件
     * @param passwd　　解压文件时需输入密码
     * @return　解压文件列表
     * @throws ZipException
     */
    public static File[] extractZipToParent(String zipPath,
            String passwd) throws ZipException {
        File zipFile = new File(zipPath);
        File file = zipFile.getParentFile();

        return extractZip(zipFile, file.getAbsolutePath(), passwd);
    }

    /**
     * 解压压缩文件到目标目录
     * 
     * @param zipFile 　需解压的压缩文件
     * @param desDirPath　　解压的目标文件夹
     * @param passwd　　解压文件时需输入密码
     * @return　解压出来的文件列表
     * @throws ZipException
     */
    public static File[] extractZip(File zipFile,
            String desDirPath, String passwd) throws ZipException {

        ZipFile zf = new ZipFile(zipFile);
        // Entry names are read as GBK, and the same names are used for the File objects returned
        // below.
        zf.setFileNameCharset("GBK");
        if (!zf.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File desDir = new File(desDirPath);
        if (desDir.isDirectory() && !desDir.exists()) {
            desDir.mkdir();
        }

        // The password is applied only when the archive reports encryption, so passwd is ignored
        // for plain archives.
        if (zf.isEncrypted()) {
            zf.setPassword(passwd.toCharArray());
        }
        zf.extractAll(desDirPath);
        // The result comes from the archive's headers, not from scanning the folder. Each
        // non-directory entry maps to desDir plus its stored name, so 'img/a.png' becomes
        // desDir/img/a.png; folder entries are left out.
        List fileHeaders = zf.getFileHeaders();
        List extractedFileList = new ArrayList();
        for (Iterator iterator = fileHeaders.iterator(); iterator.hasNext();) {
            FileHeader fileHeader = (FileHeader) iterator
                    .next();
            if (!fileHeader.isDirectory()) {
                extractedFileList.add(new File(desDir, fileHeader.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        return extractedFiles;
    }

    /**
     * 压缩文件
     * 
     * @param rootPath 源文件
     * @return 生成压缩文件的绝对路径
     */
    public static String compressPath(String rootPath) {

        // Equivalent to compressPathTo(rootPath, null, true, null): no password, an output path
        // derived from rootPath, and a folder kept as its own top entry.
        return compressPathWithPassword(rootPath, null);
    }

    /**
     * 使用密码创建压缩文件
     * 
     * @param rootPath 原文件
     * @param passwd 压缩文件的密码
     * @return 生成压缩文件的绝对路径
     */
    public static String compressPathWithPassword(String rootPath,
            String passwd) {

        return compressPathToDir(rootPath, null, passwd);
    }

    /**
     * 使用压缩输出路径
     * 
     * @param rootPath 原文件
     * @param outputPath 压缩文件的输出路径
     * @param passwd 压缩文件的密码
     * @return 压缩文件路径
     */
    public static String compressPathToDir(String rootPath,
            String outputPath, String passwd) {

        return compressPathTo(rootPath, outputPath, true, passwd);
    }

    /**
     * 压缩路径的文件到zip文件
     * 
     * @param rootPath 源路径
     * @param outputPath 生成压缩文件的路径
     * @param removeExParent 当前输入的路径如果是目录，为true时将该目录本身加入压缩文件，为false时只加入目录下的文件
     * @param passwd 压缩文件的密码
     * @return 生成压缩文件的绝对路径
     */
    public static String compressPathTo(String rootPath, String outputPath,
            boolean removeExParent, String passwd) {

        File root = new File(rootPath);
        String ret = resolveZipPath(root, outputPath);

        // 设置压缩参数：deflate方式，普通级别
        ZipParameters zp = new ZipParameters();
        zp.setCompressionMethod(8);
        zp.setCompressionLevel(5);

        // An empty or null passwd leaves the archive unencrypted. Otherwise every added file is
        // encrypted with encryption method 0 and this password.
        if (!TextUtils.isEmpty(passwd)) {
            zp.setEncryptFiles(true);
            zp.setEncryptionMethod(0);
            zp.setPassword(passwd.toCharArray());
        }

        try {
            ZipFile zf = new ZipFile(ret);
            // A folder is added either as itself (removeExParent true, via addFolder) or as its
            // direct children from listFiles (false), which puts those children at the archive
            // root. A plain file is added alone.
            if (root.isDirectory()) {
                if (!removeExParent) {
                    // 移除根目录
                    File[] list = root.listFiles();
                    ArrayList<File> list1 = new ArrayList<File>();
                    Collections.addAll(list1, list);
                    zf.addFiles(list1, zp);
                } else {
                    zf.addFolder(root, zp);
                }
            } else {
                zf.addFile(root, zp);
            }
        } catch (ZipException e) {
            // A ZipException is printed and turned into a null return, so callers must check for
            // null.
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * With no outputPath, the zip sits beside s. An outputPath ending in the separator is treated
     * as a folder that gets a derived name, and any other outputPath is the archive path itself.
     * For a file the last extension is dropped: dir/log.txt gives dir/log.zip, and a folder
     * dir/pics gives dir/pics.zip.
     */
    private static String resolveZipPath(File s, String outputPath) {

        String ret;
        String separator = File.separator;

        if (TextUtils.isEmpty(outputPath)) {

            if (s.isDirectory()) {
                ret = s.getParent() + separator + s.getName() + ".zip";
            } else {
                String zipName = s.getName();
                String test = zipName.substring(0, zipName.lastIndexOf("."));
                ret = s.getParent() + separator + test + ".zip";
            }
        } else {
            ensureOutputDir(outputPath);
            if (outputPath.endsWith(separator)) {
                String name = s.isDirectory() ? s.getName() : s.getName()
                        .substring(0,
                                s.getName().lastIndexOf("."));
                ret = outputPath + name + ".zip";
            } else {
                ret = outputPath;
            }
        }
        return ret;
    }

    /**
     * Creates the folder that will hold the archive: the whole outputPath when it ends in the
     * separator, otherwise the part before the last separator, as out for out/x.zip.
     */
    private static void ensureOutputDir(String outputPath) {
        File resultFile;
        if (outputPath.endsWith(File.separator)) {
            resultFile = new File(outputPath);
        } else {
            resultFile = new File(outputPath.substring(0,
                    outputPath.lastIndexOf(File.separator)));
        }

        // 故障容错
        if (!resultFile.exists()) {
            resultFile.mkdirs();
        }
    }
}
