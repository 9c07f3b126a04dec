/*
 * Carries a program id and a TV URL across process boundaries as an Android Parcelable, written to
 * and read back from the parcel field by field.
 */
package com.zalvafen.mediarender.itv.dmr.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 节目信息基本信息，(用于AIDL传输)
 * */
public class ProgramInfo implements Parcelable{

	private String tvUrl;
	
	private String pId;
	
	public ProgramInfo(){
		
	}
	
	/**
	 * Reads pId before tvUrl; this order must mirror writeToParcel or the two strings come back
	 * swapped.
	 */
	public ProgramInfo(Parcel in){
		this.pId = in.readString();
		this.tvUrl = in.readString();	
	}
	
	public String getTvUrl() {
		return tvUrl;
	}

	public String getpId() {
		return pId;
	}

	public void setTvUrl(String tvUrl) {
		this.tvUrl = tvUrl;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.pId);
		out.writeString(this.tvUrl);
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild instances, and it delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProgramInfo> CREATOR = new Parcelable.Creator<ProgramInfo>() {
		@Override
		public ProgramInfo createFromParcel(Parcel in) {
			return new ProgramInfo(in);
		}

		@Override
		public ProgramInfo[] newArray(int size) {
			return new ProgramInfo[size];
		}

	};
}
