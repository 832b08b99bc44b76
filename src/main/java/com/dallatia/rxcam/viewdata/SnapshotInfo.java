/*
 * Plain public fields, filled in place; gotPic starts false until set.
 */
package com.dallatia.rxcam.viewdata;

/** One picture of a batch snapshot. */
public class SnapshotInfo {
	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	public boolean gotPic;
}
