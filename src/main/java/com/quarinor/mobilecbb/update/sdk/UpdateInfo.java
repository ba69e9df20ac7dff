/*
 * Holds one update check result as a serializable bean. It carries the new version strings,
 * package size, download URL and file name, and localized description lines. It also tracks
 * client-side download progress such as state, downloaded size and MD5. UpdateUtils fills an
 * instance from the server JSON reply, and UpdateListener receives one with a status code. Fields
 * are set and read independently, with no call order enforced.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.text.TextUtils;

import com.quarinor.mobilecbb.update.sdk.util.UpdateSdkLog;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateInfo implements Serializable {

	/**
	 * A fixed stream ID keeps saved instances readable after method changes, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both constants copy UpdateUtils.DEBUG once at class load, so changing that flag later does
	 * not change this class's tag or logging.
	 */
	private static final String TAG = UpdateUtils.DEBUG ? UpdateUtils.DEBUG_TAG : UpdateInfo.class.getSimpleName();
	private static final boolean DEBUG = UpdateUtils.DEBUG;
	
	/**
	 * NOT_FORMATE_DATA : Data format is exception.
	 * FORMATE_DATA : Data format is normal.
	 */
	public static final int NOT_FORMATE_DATA = 0; 
	public static final int FORMATE_DATA = 1;
	
	/**
	 * the download state of the package.
	 * DOWNLOAD_NONE: the package is not downloaded
	 * DOWNLOAD_NOT_COMPLETE: the package is downloaded, but not complete.
	 * DOWNLOAD_COMPLETE: the package is downloaded completely.
	 */
	public static final int DOWNLOAD_NONE = -1;
	/**
	 * The values are not ordered by progress, since complete is 0 and partial is 1, so compare
	 * with the constants rather than with < or >.
	 */
	public static final int DOWNLOAD_NOT_COMPLETE = 1;
	public static final int DOWNLOAD_COMPLETE = 0;
	

	public void setIsPackageDlByManual(boolean type) {
		this.isPackageDlByManual = type;
	}

	private boolean isPackageDlByManual;

	public boolean getIsPackageDlByManual() {
		return isPackageDlByManual;
	}
	
	/**
	 * Starts at -1 and keeps that value until setPackageType is called.
	 */
	private int packageTtype = -1;
	
	public void setPackageType(int type) {
		this.packageTtype = type;
	}
	
	public int getPackageType() {
		return this.packageTtype;
	}

	private String downloadHost;

	/**
	 * download status
	 */
	private int downloadState = DOWNLOAD_NONE;

	public void setDownloadState(int state){
		this.downloadState = state;
	}
	public int getDownloadState() {
		return this.downloadState;
	}

	/**
	 * When package is downloaded, this variable marks downloaded size.
	 */
	private long downloadedSize = 0;
	
	public void setDownloadedSize(long size) {
		this.downloadedSize = size;
	}
	
	public long getDownloadedSize() {
		return downloadedSize;
	}
	
	/**
	 * MD5 string
	 */
	private String md5;
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public String getMd5() {
		return md5;
	}

	public static final String QNAME_UPDATE = "Update";
	public static final String QNAME_PRIORITY = "Priority";
	public static final String QNAME_DEPEND = "Depend";
	public static final String QNAME_DES = "description";
	public static final String QNAME_EN = "En";
	public static final String QNAME_CN = "Cn";
	public static final String QNAME_INNER_VERSION = "InnerVersion";
	public static final String QNAME_OUTER_VERSION = "OuterVersion";
	public static final String QNAME_DELTA = "delta";
	public static final String QNAME_DOWNLOAD_HOST = "DownloadHost";
	
	// 下载好的版本
	private String downloadVerion;
	public String getDownloadVersion() {
		return this.downloadVerion;
	}
	public void setDownloadVersion(String verion) {
		this.downloadVerion = verion;
	}
	
	// 数据格式是否正常
	private int formatData;
	/**
	 * The field starts at 0, which equals NOT_FORMATE_DATA, so an untouched instance reads as
	 * badly formatted until FORMATE_DATA is set.
	 */
	public int getFormatData() {
		return formatData;
	}
	public void setFormatData(int format) {
		this.formatData = format;
	}

	// 比较版本的结果
	private int checkResult = -1;
	/**
	 * Starts at -1. UpdateUtils stores the server state code here only when it is 1, and returns
	 * null for 0 and 2, so a reply with any other code leaves -1.
	 */
	public void setCheckResult(int pram) {
		this.checkResult = pram;
	}
	public int getCheckResult() {
		return this.checkResult;
	}

	// 升级信息包的下载地址
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String param) {
		this.url = param;
	}

	// 本次升级需要的Delta配置信息
	private Delta delta;
	public Delta getDelta() {
		return delta;
	}
	public void setDelta(Delta delta) {
		this.delta = delta;
	}

	// 升级包的大小
	private long size;
	// 升级信息包的描述信息
	private String description;
	// 信息包的版本号
	private String version;
	// 信息包的外部版本号
	private String outer_version;
	// 信息包的依赖版本号
	private String depend;
	// 信息包的升级优先级
	private String priority;
	// 信息包的文件名
	private String fileName;
	// 信息包的文件下载url
	private String fileUrl;
	
	
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getOuterVersion() {
		return outer_version;
	}
	public void setOuterVersion(String outerVersion) {
		this.outer_version = outerVersion;
	}
	
	public String getDepend() {
		return depend;
	}

	public String getPriority() {
		return priority;
	}

	/**
	 * Turns both null and an empty name into an empty string, so callers can build paths without a
	 * null check. The raw value is logged first in debug builds.
	 */
	public String getFileName() {
		logd("fileName: " + fileName);
		return TextUtils.isEmpty(fileName) ? "" : fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Prints the raw fileName, so a missing name shows as null here while getFileName returns an
	 * empty string.
	 */
	@Override
	public String toString(){
		return "version:"+version+"\tfileName:"+fileName;

	}

	public String getFileUrl() {
		logd("getFileUrl=" + fileUrl);
		return fileUrl;
	}
	
	public void setFileUrl(String fileUrl, boolean incrementalOTA) {
		logd("fileUrl = " + fileUrl);
		String[] localInnerVersionSplitResult = null;
		if (localInnerVersionSplitResult != null && localInnerVersionSplitResult.length >= 6) {
			// generate file URL for local package
			String product = localInnerVersionSplitResult[0];
			String subProduct = localInnerVersionSplitResult[1];
			int indexOfT = localInnerVersionSplitResult[3].indexOf("T");
			String localSubVersion = localInnerVersionSplitResult[3].substring(indexOfT);
			if (incrementalOTA) {
				this.fileUrl = product + "/" + product + "_" + subProduct + "/" + localSubVersion + "_UPDATE_TO_"
						+ fileUrl;
			} else {
				this.fileUrl = product + "/" + product + "_" + subProduct + "/" + fileUrl;
			}
		} else {
			this.fileUrl = null;
		}
	}
	
	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setDepend(String depend) {
		this.depend = depend;
	}
	
	private String modelNumber;

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	
	public String getModelNumber() {
		return modelNumber;
	}

	/**
	 * Both lists start empty and only grow through the two add methods below.
	 */
	private List<String> cn_description = new ArrayList<String>();
	private ArrayList<String> en_description = new ArrayList<String>();
	public void addCnDescription(String cnDescriptio){
		cn_description.add(cnDescriptio);
	}
	public void addEnDescription(String enDescriptio){
		en_description.add(enDescriptio);
	}

	public void setDownloadHost(String downloadHost){this.downloadHost = downloadHost;}
	/**
	 * Picks the list by the default locale at call time: zh gives the Chinese lines and any other
	 * language the English ones. The cast holds because cn_description is always created as an
	 * ArrayList. The internal list is returned, so caller changes affect this object.
	 */
	public ArrayList<String> getDescriptionList(){
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
			return (ArrayList<String>)cn_description;
		}else {
			return en_description;
		}
	}

	public String getDownloadHost(){return this.downloadHost;}

	/**
	 * Must be Serializable because UpdateInfo holds a Delta field, and a non-serializable value
	 * there would make serializing the outer object fail.
	 */
	static class Delta implements Serializable{
		private static final long serialVersionUID = 1L;
		int from;
		int to;
	}

	private static void logd(String s) {
		if (DEBUG)
			UpdateSdkLog.d(TAG, "UpdateInfo "+s);
	}
}
