/*
 * Holds one snapshot of player state as plain mutable fields, filled either through the all-fields
 * constructor or field by field with the setters, and read back through matching getters. Apart
 * from the boolean playback flag and the integer trick-play mode, every value is kept as a String
 * exactly as supplied. This includes position, duration and speed, and nothing is parsed or
 * checked.
 */
package com.zalvafen.mediarender.itv.dmr.aidl;

/**
 * 播放状态基本信息
 * */
public class PlayerStatesInfo {

	private String respondAction;
	
	private String stateType;
	
	/**
	 * A boolean here, whereas XMPPHelper reads the same-named reply field as a string and treats
	 * only "1" as playing.
	 */
	private boolean playBackState;
	
	private String playerInstance;
	
	private String playPosition;
	
	private String chanKey;
	
	private String duration;
	
	/**
	 * Held as an int, unlike the other numeric-looking fields such as duration and fastSpeed,
	 * which stay Strings.
	 */
	private int trickPlayMode;
	
	private String fastSpeed;
	
	private String mediaType;
	
	private String mediaCode;

	/**
	 * Leaves every String null, playBackState false and trickPlayMode 0 until the setters are
	 * called.
	 */
	public PlayerStatesInfo(){
		
	}
	
	/**
	 * Arguments are positional and nine of them are Strings, so swapping two, for example duration
	 * and playPosition, still compiles and silently stores the wrong values.
	 */
	public PlayerStatesInfo(String respondAction, String stateType,
			boolean playBackState, String playerInstance, String playPosition,
			String chanKey, String duration, int trickPlayMode,
			String fastSpeed, String mediaType, String mediaCode) {
		super();
		this.respondAction = respondAction;
		this.stateType = stateType;
		this.playBackState = playBackState;
		this.playerInstance = playerInstance;
		this.playPosition = playPosition;
		this.chanKey = chanKey;
		this.duration = duration;
		this.trickPlayMode = trickPlayMode;
		this.fastSpeed = fastSpeed;
		this.mediaType = mediaType;
		this.mediaCode = mediaCode;
	}

	public String getChanKey() {
		return chanKey;
	}

	public String getDuration() {
		return duration;
	}

	public String getFastSpeed() {
		return fastSpeed;
	}

	public String getMediaCode() {
		return mediaCode;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getPlayPosition() {
		return playPosition;
	}

	public String getPlayerInstance() {
		return playerInstance;
	}

	public String getRespondAction() {
		return respondAction;
	}

	public String getStateType() {
		return stateType;
	}

	public int getTrickPlayMode() {
		return trickPlayMode;
	}

	public boolean isPlayBackState() {
		return playBackState;
	}

	public void setChanKey(String chanKey) {
		this.chanKey = chanKey;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFastSpeed(String fastSpeed) {
		this.fastSpeed = fastSpeed;
	}

	public void setMediaCode(String mediaCode) {
		this.mediaCode = mediaCode;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setPlayBackState(boolean playBackState) {
		this.playBackState = playBackState;
	}

	public void setPlayPosition(String playPosition) {
		this.playPosition = playPosition;
	}

	public void setPlayerInstance(String playerInstance) {
		this.playerInstance = playerInstance;
	}

	public void setRespondAction(String respondAction) {
		this.respondAction = respondAction;
	}

	public void setStateType(String stateType) {
		this.stateType = stateType;
	}

	public void setTrickPlayMode(int trickPlayMode) {
		this.trickPlayMode = trickPlayMode;
	}

	
}
