package com.solvinia.host;

import java.util.ArrayList;
import java.util.List;

/** The screens whose callers pass extras. */
final class OtherScreens {

	static List<ScreenCase> cases() {
		List<ScreenCase> cases = new ArrayList<ScreenCase>();
		return cases;
	}
}
