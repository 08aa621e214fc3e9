/*
 * Chat message as exchanged with the server: the from and to contacts, the cc list, the author,
 * timestamp, id and body fragments map to short JSON keys. getDirection compares the author's id
 * with the current session user's id to decide between send and receive. geTargetMessageContact
 * uses that result to pick the other party. Both methods are marked @JsonIgnore, so they are never
 * serialized.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message extends ServerBean {

	public final static int DIR_SEND = 0; // 发送
	public final static int DIR_RECEIVE = 1; // 接收
	
	@JsonProperty("fr")
	private MsgContact fromContactor;
	@JsonProperty("to")
	private MsgContact toContactor;
	@JsonProperty("cc")
	private List<MsgContact> cc;
	@JsonProperty("ar") // 消息发送者
	private MsgContact author;
	@JsonProperty("at") // 消息发送者的终端类型
	private int authorTerminal;
	@JsonProperty("st") // 服务器的时间戳
	private long stamp;
	@JsonProperty("id")
	private long id;
	@JsonProperty("bd") // 消息体
	private List<MsgItem> msgFragList;

	public MsgContact getFromContactor() {
		return fromContactor;
	}

	public void setFromContactor(MsgContact fromContactor) {
		this.fromContactor = fromContactor;
	}

	public MsgContact getToContactor() {
		return toContactor;
	}

	public void setToContactor(MsgContact toContactor) {
		this.toContactor = toContactor;
	}

	public List<MsgContact> getCc() {
		return cc;
	}

	public void setCc(List<MsgContact> cc) {
		this.cc = cc;
	}

	public MsgContact getAuthor() {
		return author;
	}

	public void setAuthor(MsgContact author) {
		this.author = author;
	}

	public int getAuthorTerminal() {
		return authorTerminal;
	}

	public void setAuthorTerminal(int authorTerminal) {
		this.authorTerminal = authorTerminal;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List<MsgItem> getMsgFragList() {
		return msgFragList;
	}

	public void setMsgFragList(List<MsgItem> msgFragList) {
		this.msgFragList = msgFragList;
	}

    /**
     * Returns the recipient for a sent message and the sender for a received one; e.g. with
     * session user 7 and author id 7, toContactor is returned.
     */
    @JsonIgnore
	public MsgContact geTargetMessageContact() {
		if (getDirection() == DIR_SEND) {
			return getToContactor();
		} else {
			return getFromContactor();
		}
	}
	
    @JsonIgnore
	public int getDirection() {
		// The result depends on the global UserSession at call time, so the same message reports a
		// different direction if the session user changes.
		UserSession user = UserSession.getInstance();
		// A null author counts as received; only an exact id match with the session user counts as
		// sent.
		if (author != null && user.getUserId() == author.getId()) {
			return DIR_SEND;
		}
		return DIR_RECEIVE;
	}
}
