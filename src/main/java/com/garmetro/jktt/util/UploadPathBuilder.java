/*
 * Builds an upload path from a folder, today's date as yyyyMMdd, a random UUID without hyphens (32
 * hex characters) and the image type read from the file's content.
 */
package com.garmetro.jktt.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 上传文件的存放路径：目录/日期/唯一名.扩展名
 */
public class UploadPathBuilder {

    public static String getUploadPath(String folder, String imgPath) {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String name = UUID.randomUUID().toString().replace("-", "");
        String ext = FileUtil.getImageExtension(imgPath);
        return folder + "/" + date + "/" + name + "." + ext;
    }
}
