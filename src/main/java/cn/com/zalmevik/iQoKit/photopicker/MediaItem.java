/*
 * Record for one grid entry: its type, file path and video thumbnail path.
 */
package cn.com.zalmevik.iQoKit.photopicker;

public class MediaItem {
	public int type; // 1为图片,2为视频
	public String path;
	public String thumbnail; // 视频缩略图路径
}
