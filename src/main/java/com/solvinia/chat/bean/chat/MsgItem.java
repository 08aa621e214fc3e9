package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One fragment of a message body. itemType: 1 text, 2 image url, 3 emoticon code, 4 voice url,
 * 5 gif code, 6 file (MsgFile JSON), 7 group change (GroupChangedMessage JSON), -1 broadcast.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgItem extends ServerBean {

	@JsonProperty("t")
	private int itemType;

	@JsonProperty("d")
	private String data;

	/** How many times an emoticon repeats. */
	@JsonProperty("c")
	private int count;

	/** Voice length in seconds. */
	@JsonProperty("vd")
	private int voiceDuration;

	/** Set locally once a group-change item has had its names filled in; never sent. */
	@JsonIgnore
	private boolean parsed;

	public MsgItem() {
	}

	public MsgItem(int itemType, String data) {
		this.itemType = itemType;
		this.data = data;
	}

	public int getItemType() {
		return itemType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	@JsonIgnore
	public boolean isParsed() {
		return parsed;
	}

	@JsonIgnore
	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}
}
