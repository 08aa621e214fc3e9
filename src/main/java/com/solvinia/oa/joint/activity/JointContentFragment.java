/*
 * Shows a joint record's text body in a WebView created in code, with the record passed through
 * the arguments bundle by newInstance.
 */
package com.solvinia.oa.joint.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvinia.oa.joint.bean.opjointdetails;

public class JointContentFragment extends Fragment {
	private opjointdetails details;
	private WebView webView;

	public static JointContentFragment newInstance(opjointdetails details) {
		JointContentFragment fragment = new JointContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("frag_args", details);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		details = (opjointdetails) getArguments().getSerializable("frag_args");
		webView = new WebView(getActivity());
		if (details != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setDefaultTextEncodingName("UTF-8");
			// The body is loaded as HTML, where plain newlines collapse into spaces, so each
			// newline becomes a <br>. With no record, the WebView is returned blank.
			String data = details.cot_content.replace("\n", "<br>");
			webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}

		return webView;
	}
}
