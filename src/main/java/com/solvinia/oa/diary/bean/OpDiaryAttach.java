package com.solvinia.oa.diary.bean;

import java.io.Serializable;

/**
 * An attachment of a diary: its file name and where to download it.
 */
public class OpDiaryAttach implements Serializable {

	public String attach_name;

	public String attach_uri;
}
