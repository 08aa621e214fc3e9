package com.solvinia.chat.util;

/**
 * One emoticon of EmoticonRegistry: its code (the registry key, e.g. "5"), its text (the bracket
 * token written in messages, e.g. "[smile]") and the raw resource of its picture. Two emoticons are
 * equal when their texts are equal, so a probe built from a matched token alone finds the registry
 * entry through List.indexOf. Lists sort by the numeric value of the code.
 */
public class Emoticon implements Comparable<Emoticon> {

	private String code;
	private String text;
	private int resId;

	public Emoticon(String code, String text, int resId) {
		this.code = code;
		this.text = text;
		this.resId = resId;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * The text, under the name the input widgets use.
	 */
	public String getDescription() {
		return text;
	}

	/**
	 * The text, under the name CommentDialog uses.
	 */
	public String getTag() {
		return text;
	}

	/**
	 * The code, under the name the log of MsgSendWidget uses.
	 */
	public String getFace() {
		return code;
	}

	/**
	 * The code, under the name WaveTextParser uses.
	 */
	public String getId() {
		return code;
	}

	/**
	 * The picture resource, under the name CommentDialog uses.
	 */
	public int getDrawableId() {
		return resId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Emoticon)) {
			return false;
		}
		Emoticon other = (Emoticon) o;
		return text == null ? other.text == null : text.equals(other.text);
	}

	@Override
	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}

	@Override
	public int compareTo(Emoticon another) {
		return Integer.valueOf(code).compareTo(Integer.valueOf(another.code));
	}
}
