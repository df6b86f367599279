package com.vellaza.db.service.img;

import java.util.List;

/**
 * 封装分组记录的文件夹
 *
 */
public class ImageBucket {
    /** 文件夹内的相片数量 */
    public int count = 0;
    /** 文件夹名 */
    public String bucketName;
    /** 文件夹的相片记录 */
    public List<ImageItem> imageList;
}
