/*
 * Plain holder for channel identifiers with getters and setters and no validation; channelID is 0
 * until it is set.
 */
package com.mellevia.sdk.moduel.account;

public class ChannelInfo {
	/**
	 * Stored and returned exactly as given; null is allowed for all three strings.
	 */
	private String UCid;
	private String UCname;
	private String UCchannel;
	private int channelID;
	/**
	 * @return the uCid
	 */
	public String getUCid() {
		return UCid;
	}
	/**
	 * @param uCid the uCid to set
	 */
	public void setUCid(String uCid) {
		UCid = uCid;
	}
	/**
	 * @return the uCname
	 */
	public String getUCname() {
		return UCname;
	}
	/**
	 * @param uCname the uCname to set
	 */
	public void setUCname(String uCname) {
		UCname = uCname;
	}
	/**
	 * @return the uCchannel
	 */
	public String getUCchannel() {
		return UCchannel;
	}
	/**
	 * @param uCchannel the uCchannel to set
	 */
	public void setUCchannel(String uCchannel) {
		UCchannel = uCchannel;
	}
	public int getChannelID() {
		return channelID;
	}
	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}
}
